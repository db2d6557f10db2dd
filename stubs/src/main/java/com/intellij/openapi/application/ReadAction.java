// Stand-in for the host IDE's ReadAction: runs the action on the calling thread.
package com.intellij.openapi.application;

import com.intellij.util.ThrowableRunnable;

public class ReadAction {
  public static <E extends Throwable> void run(ThrowableRunnable<E> action) throws E {
    // No read lock is taken here, unlike the host IDE.
    action.run();
  }
}
