// Stand-in for the host IDE's ProjectFileIndex: the project folder is the one content and source root.
package com.intellij.openapi.roots;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public class ProjectFileIndex {
  public static final Service SERVICE = new Service();
  private final VirtualFile myBaseDir;

  private ProjectFileIndex(Project project) {
    myBaseDir = project.getBaseDir();
  }

  public VirtualFile getContentRootForFile(VirtualFile file) {
    // The project folder itself gives null here, while the platform gives the root for the root
    // itself.
    return file.getPath().startsWith(myBaseDir.getPath() + "/") ? myBaseDir : null;
  }

  public VirtualFile getContentRootForFile(VirtualFile file, boolean honorExclusion) {
    return getContentRootForFile(file);
  }

  public VirtualFile getSourceRootForFile(VirtualFile file) {
    return getContentRootForFile(file);
  }

  public static class Service {
    public ProjectFileIndex getInstance(Project project) {
      return new ProjectFileIndex(project);
    }
  }
}
