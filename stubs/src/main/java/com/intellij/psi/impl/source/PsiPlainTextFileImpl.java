// Stand-in for the host IDE's plain-text PsiFile: a file whose text is its document's.
package com.intellij.psi.impl.source;

import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public class PsiPlainTextFileImpl implements PsiFile {
  private final Project myProject;
  private final VirtualFile myFile;

  public PsiPlainTextFileImpl(Project project, VirtualFile file) {
    myProject = project;
    myFile = file;
  }

  @Override
  public Project getProject() {
    return myProject;
  }

  @Override
  public PsiElement getParent() {
    return null;
  }

  @Override
  public PsiFile getContainingFile() {
    return this;
  }

  @Override
  public String getText() {
    return FileDocumentManager.getInstance().getDocument(myFile).getText();
  }

  @Override
  public TextRange getTextRange() {
    return new TextRange(0, getText().length());
  }

  @Override
  public PsiElement findElementAt(int offset) {
    return offset >= 0 && offset < getText().length() ? this : null;
  }

  @Override
  public VirtualFile getVirtualFile() {
    return myFile;
  }

  @Override
  public long getModificationStamp() {
    return myFile.getTimeStamp();
  }

  @Override
  public String getName() {
    return myFile.getName();
  }
}
