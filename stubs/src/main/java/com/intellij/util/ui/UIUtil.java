// Stand-in for the host IDE's UIUtil: runs on the AWT event thread.
package com.intellij.util.ui;

import java.awt.EventQueue;

public final class UIUtil {
  public static void invokeLaterIfNeeded(Runnable runnable) {
    if (EventQueue.isDispatchThread()) runnable.run();
    else EventQueue.invokeLater(runnable);
  }
}
