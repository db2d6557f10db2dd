// Stand-in for the host's Project: a named project with a base folder on disk.
package com.intellij.openapi.project;

import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;

public class Project {
  private final String myName;
  private final File myBaseDir;
  private volatile boolean myDisposed;

  public Project(String name, File baseDir) {
    myName = name;
    myBaseDir = baseDir;
  }

  public String getName() {
    return myName;
  }

  public VirtualFile getBaseDir() {
    return myBaseDir == null ? null : new VirtualFile(myBaseDir);
  }

  public String getBasePath() {
    return myBaseDir == null ? null : myBaseDir.getPath();
  }

  public boolean isDisposed() {
    return myDisposed;
  }

  public void dispose() {
    myDisposed = true;
  }
}
