// Stand-in for the host IDE's RefreshQueue: java.io keeps no cache, so a refresh only runs its callback.
package com.intellij.openapi.vfs.newvfs;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Collection;

public class RefreshQueue {
  private static final RefreshQueue INSTANCE = new RefreshQueue();

  public static RefreshQueue getInstance() {
    return INSTANCE;
  }

  public RefreshSession createSession(boolean async, boolean recursive, Runnable finishRunnable, ModalityState state) {
    // Async is ignored: launch then runs the callback at once, on the calling thread.
    return new RefreshSession(finishRunnable);
  }

  public void refresh(boolean async, boolean recursive, Runnable finishRunnable, Collection<? extends VirtualFile> files) {
    if (finishRunnable == null) return;
    if (async) ApplicationManager.getApplication().invokeLater(finishRunnable);
    else finishRunnable.run();
  }
}
