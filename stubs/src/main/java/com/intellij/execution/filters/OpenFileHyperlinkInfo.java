// Stand-in for the host IDE's OpenFileHyperlinkInfo: a console link to a line of a file (no editor here: it names the place).
package com.intellij.execution.filters;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public class OpenFileHyperlinkInfo implements HyperlinkInfo {
  private final VirtualFile myFile;
  private final int myLine;

  /**
   * The project argument is ignored.
   */
  public OpenFileHyperlinkInfo(Project project, VirtualFile file, int line) {
    myFile = file;
    myLine = line;
  }

  @Override
  public void navigate(Project project) {
    System.out.println("open " + this);
  }

  @Override
  public String toString() {
    return myFile.getPath() + ":" + (myLine + 1);
  }
}
