// Stand-in for the host IDE's Project: a folder on disk with project-level services.
package com.intellij.openapi.project;

import com.intellij.openapi.Disposable;

public interface Project extends Disposable {
  String getName();

  String getBasePath();

  /** Returns the project-level service of this class, created on first use. */
  <T> T getService(Class<T> serviceClass);
}
