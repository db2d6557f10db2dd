// Stand-in for the host IDE's Project: a folder on disk with project-level services.
package com.intellij.openapi.project;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.openapi.vfs.VirtualFile;

public interface Project extends Disposable, UserDataHolder {
  String getName();

  VirtualFile getBaseDir();

  String getBasePath();

  boolean isDisposed();

  boolean isDefault();

  Condition<?> getDisposed();

  /** Returns the project-level service of this class, created on first use. */
  <T> T getService(Class<T> serviceClass);
}
