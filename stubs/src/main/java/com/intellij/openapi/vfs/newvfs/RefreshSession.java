// Stand-in for the host IDE's RefreshSession: files are read from disk directly here, so launching only runs the finish callback.
package com.intellij.openapi.vfs.newvfs;

import com.intellij.openapi.vfs.VirtualFile;

import java.util.Collection;

public class RefreshSession {
  private final Runnable myFinishRunnable;

  RefreshSession(Runnable finishRunnable) {
    myFinishRunnable = finishRunnable;
  }

  public void addAllFiles(Collection<? extends VirtualFile> files) {
  }

  public void launch() {
    if (myFinishRunnable != null) myFinishRunnable.run();
  }
}
