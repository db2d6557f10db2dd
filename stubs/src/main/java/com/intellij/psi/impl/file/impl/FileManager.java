// Stand-in for the host IDE's FileManager: one PsiFile per file, over the file's document.
package com.intellij.psi.impl.file.impl;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FileManager {
  private final Project myProject;
  private final Map<VirtualFile, PsiFile> myFiles = new ConcurrentHashMap<>();

  public FileManager(Project project) {
    myProject = project;
  }

  /** The file's PsiFile if one was made already, else null. */
  public PsiFile getCachedPsiFile(VirtualFile file) {
    return myFiles.get(file);
  }

  public PsiFile findFile(VirtualFile file) {
    if (!file.isValid() || file.isDirectory()) return null;
    return myFiles.computeIfAbsent(file, f -> new PsiFile() {
      @Override
      public VirtualFile getVirtualFile() {
        return f;
      }

      @Override
      public long getModificationStamp() {
        Document document = PsiDocumentManager.getInstance(myProject).getDocument(this);
        return document == null ? f.getTimeStamp() : document.getModificationStamp();
      }

      @Override
      public Project getProject() {
        return myProject;
      }

      @Override
      public String getText() {
        Document document = PsiDocumentManager.getInstance(myProject).getDocument(this);
        return document == null ? null : document.getText();
      }

      @Override
      public TextRange getTextRange() {
        return new TextRange(0, getText().length());
      }
    });
  }
}
