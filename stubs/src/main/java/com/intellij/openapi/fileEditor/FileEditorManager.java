// Stand-in for the host IDE's FileEditorManager: the files open in editors, the last opened one selected.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.LinkedHashSet;
import java.util.Set;

public class FileEditorManager {
  private final Set<VirtualFile> myOpenFiles = new LinkedHashSet<>();
  private VirtualFile mySelected;

  public static FileEditorManager getInstance(Project project) {
    return project.getService(FileEditorManager.class);
  }

  public synchronized void openFile(VirtualFile file, boolean focusEditor) {
    // focusEditor is ignored here; the host IDE moves focus to the editor when it is true.
    myOpenFiles.add(file);
    mySelected = file;
  }

  public synchronized VirtualFile[] getOpenFiles() {
    return myOpenFiles.toArray(new VirtualFile[0]);
  }

  public synchronized VirtualFile[] getSelectedFiles() {
    return mySelected == null ? new VirtualFile[0] : new VirtualFile[]{mySelected};
  }
}
