// Stand-in for the host IDE's OpenFileAction: opens the file at a path in an editor.
package com.intellij.ide.actions;

import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

public class OpenFileAction {
  public static void openFile(String path, Project project) {
    VirtualFile file = LocalFileSystem.getInstance().findFileByPath(path);
    if (file != null) FileEditorManager.getInstance(project).openFile(file, true);
  }
}
