// Stand-in for the host IDE's project implementation: a folder named by its last segment.
package com.intellij.openapi.project.impl;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;

public class ProjectImpl extends UserDataHolderBase implements Project {
  private final File myBaseDir;

  public ProjectImpl(File baseDir) {
    myBaseDir = baseDir.getAbsoluteFile();
  }

  @Override
  public String getName() {
    return myBaseDir.getName();
  }

  @Override
  public VirtualFile getBaseDir() {
    return LocalFileSystem.getInstance().findFileByIoFile(myBaseDir);
  }

  @Override
  public String getBasePath() {
    return myBaseDir.getPath().replace(File.separatorChar, '/');
  }
}
