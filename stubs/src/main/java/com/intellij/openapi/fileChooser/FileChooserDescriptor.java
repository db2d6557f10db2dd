// Stand-in for the host IDE's FileChooserDescriptor: whether folders can be chosen (files always can).
package com.intellij.openapi.fileChooser;

public class FileChooserDescriptor {
  private final boolean myChooseFolders;

  /** Files can always be chosen here. */
  public FileChooserDescriptor(boolean chooseFiles, boolean chooseFolders) {
    myChooseFolders = chooseFolders;
  }

  public boolean isChooseFolders() {
    return myChooseFolders;
  }
}
