// Stand-in for the host IDE's MergingUpdateQueue: updates wait the merging span (a later equal update replaces an earlier one), then run on a pooled thread.
package com.intellij.util.ui.update;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import com.intellij.util.Alarm;

import javax.swing.JComponent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class MergingUpdateQueue implements Disposable {
  private final int myMergingTimeSpan;
  private final Map<Update, Update> myUpdates = new LinkedHashMap<>();
  private final ScheduledExecutorService myExecutor;
  private ScheduledFuture<?> myFlush;

  public MergingUpdateQueue(String name, int mergingTimeSpan, boolean isActive, JComponent modalityStateComponent,
                            Disposable parent, JComponent activationComponent, Alarm.ThreadToUse thread) {
    myMergingTimeSpan = mergingTimeSpan;
    // The isActive flag, both components and thread are ignored here: updates always run on this
    // daemon thread, whereas the IDE's queue uses the requested thread and holds updates while
    // inactive.
    myExecutor = Executors.newSingleThreadScheduledExecutor(r -> {
      Thread t = new Thread(r, name);
      t.setDaemon(true);
      return t;
    });
    if (parent != null) Disposer.register(parent, this);
  }

  public synchronized void queue(Update update) {
    myUpdates.remove(update);
    myUpdates.put(update, update);
    if (myFlush != null) myFlush.cancel(false);
    if (!myExecutor.isShutdown()) myFlush = myExecutor.schedule(this::flush, myMergingTimeSpan, TimeUnit.MILLISECONDS);
  }

  public void flush() {
    List<Update> updates;
    synchronized (this) {
      updates = new ArrayList<>(myUpdates.values());
      myUpdates.clear();
    }
    for (Update update : updates) {
      try {
        update.run();
      }
      catch (RuntimeException e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public synchronized void dispose() {
    myUpdates.clear();
    myExecutor.shutdownNow();
  }
}
