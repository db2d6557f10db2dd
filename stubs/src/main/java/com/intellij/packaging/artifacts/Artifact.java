// Stand-in for the host IDE's Artifact: a web root folder packaged (copied) into an output folder.
package com.intellij.packaging.artifacts;

import com.intellij.openapi.vfs.VirtualFile;

public class Artifact {
  private final String myName;
  private final VirtualFile myRoot;
  private final String myOutputPath;

  public Artifact(String name, VirtualFile root, String outputPath) {
    myName = name;
    myRoot = root;
    myOutputPath = outputPath;
  }

  public String getName() {
    return myName;
  }

  /** The folder whose files the artifact contains. */
  public VirtualFile getRoot() {
    return myRoot;
  }

  public String getOutputPath() {
    return myOutputPath;
  }
}
