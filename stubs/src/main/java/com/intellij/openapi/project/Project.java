// Stand-in for the host IDE's Project: a named folder on disk that holds per-project user data.
package com.intellij.openapi.project;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;

public class Project extends UserDataHolderBase implements Disposable {
  private final String myBasePath;
  private volatile boolean myDisposed;

  public Project(String basePath) {
    myBasePath = FileUtil.toSystemIndependentName(new File(basePath).getAbsolutePath());
  }

  public String getName() {
    return new File(myBasePath).getName();
  }

  public String getBasePath() {
    return myBasePath;
  }

  public VirtualFile getBaseDir() {
    return LocalFileSystem.getInstance().findFileByPath(myBasePath);
  }

  public boolean isDisposed() {
    return myDisposed;
  }

  @Override
  public void dispose() {
    myDisposed = true;
  }
}
