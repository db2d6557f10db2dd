// Stand-in for the host IDE's ProblemImpl: a file and its highlight info.
package com.intellij.codeInsight.problems;

import com.intellij.codeInsight.daemon.impl.HighlightInfo;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.problems.Problem;

public class ProblemImpl implements Problem {
  private final VirtualFile myFile;
  private final HighlightInfo myInfo;

  /**
   * isSyntax is dropped here, while the IDE keeps it on the problem.
   */
  public ProblemImpl(VirtualFile file, HighlightInfo info, boolean isSyntax) {
    myFile = file;
    myInfo = info;
  }

  @Override
  public VirtualFile getVirtualFile() {
    return myFile;
  }

}
