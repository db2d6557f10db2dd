// Stand-in for the host IDE's PsiManager: one PsiFile per file of the project, parsed when its tree is first asked for
// and again when its document changed.
package com.intellij.psi;

import com.intellij.lang.javascript.psi.impl.JSFileImpl;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.impl.source.PsiFileImpl;
import com.intellij.psi.impl.source.PsiPlainTextFileImpl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PsiManager {
  private final Project myProject;
  private final Map<VirtualFile, PsiFileImpl> myFiles = new ConcurrentHashMap<>();

  public PsiManager(Project project) {
    myProject = project;
  }

  public static PsiManager getInstance(Project project) {
    return project.getService(PsiManager.class);
  }

  public Project getProject() {
    return myProject;
  }

  public PsiFile findFile(VirtualFile file) {
    if (file == null || file.isDirectory() || !file.isValid()) return null;
    Document document = FileDocumentManager.getInstance().getDocument(file);
    // A file without a document gives null here, where IntelliJ's findFile gives a binary PsiFile.
    if (document == null) return null;
    String text = document.getText();
    PsiFileImpl psiFile = myFiles.computeIfAbsent(file, f -> JSFileImpl.isJavaScriptFile(f.getName())
                                                             ? new JSFileImpl(myProject, f, f.getName(), text)
                                                             : new PsiPlainTextFileImpl(myProject, f, text));
    if (!psiFile.textMatches(text)) psiFile.reparse(text);
    return psiFile;
  }

  /** Under the project's folder, or made from text. */
  public boolean isInProject(PsiElement element) {
    PsiFile file = element.getContainingFile();
    VirtualFile vFile = file == null ? null : file.getVirtualFile();
    // A base-folder path prefix decides here, where IntelliJ asks the project's file index.
    return vFile == null || myProject.getBasePath() != null && vFile.getPath().startsWith(myProject.getBasePath());
  }
}
