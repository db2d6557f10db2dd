// Stand-in for the host IDE's ActionCallback: done or rejected once; callbacks run then (at once when already done).
package com.intellij.openapi.util;

import java.util.ArrayList;
import java.util.List;

public class ActionCallback {
  private Boolean myDone;
  private final List<Runnable> myWhenDone = new ArrayList<>();

  public void setDone() {
    List<Runnable> toRun;
    synchronized (this) {
      if (myDone != null) return;
      myDone = true;
      toRun = new ArrayList<>(myWhenDone);
    }
    toRun.forEach(Runnable::run);
  }

  public synchronized void setRejected() {
    // Callbacks still waiting never run, and this stub has no rejection callbacks, unlike the
    // platform.
    if (myDone == null) myDone = false;
  }

  public ActionCallback doWhenDone(Runnable runnable) {
    synchronized (this) {
      if (myDone == null) {
        myWhenDone.add(runnable);
        return this;
      }
      if (!myDone) return this;
    }
    runnable.run();
    return this;
  }
}
