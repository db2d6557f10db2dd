// Stand-in for the host IDE's Project: a folder on disk.
package com.intellij.openapi.project;

import com.intellij.openapi.util.UserDataHolder;
import com.intellij.openapi.vfs.VirtualFile;

public interface Project extends UserDataHolder {
  String DIRECTORY_STORE_FOLDER = ".idea";

  String getName();

  VirtualFile getBaseDir();

  String getBasePath();
}
