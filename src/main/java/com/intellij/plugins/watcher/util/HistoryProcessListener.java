/*
 * Collects each text chunk with its output type as the process reports it. apply replays the
 * chunks, in arrival order, into another handler's notifyTextAvailable.
 */
package com.intellij.plugins.watcher.util;

import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessListener;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Records the text a process printed, to replay it into another handler (a console opened later).
 */
public class HistoryProcessListener implements ProcessListener {
  /**
   * Copy-on-write, so apply can iterate while the process keeps appending. A replay covers only
   * the chunks recorded when its iteration began.
   */
  private final List<Pair<String, Key>> myHistory = new CopyOnWriteArrayList<>();

  @Override
  public void onTextAvailable(ProcessEvent event, Key outputType) {
    myHistory.add(Pair.create(event.getText(), outputType));
  }

  /**
   * Each call replays the full history from the start, so calling it twice on one handler
   * duplicates the text.
   */
  public void apply(ProcessHandler handler) {
    for (Pair<String, Key> text : myHistory) {
      handler.notifyTextAvailable(text.getFirst(), text.getSecond());
    }
  }
}
