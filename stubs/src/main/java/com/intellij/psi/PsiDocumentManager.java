// Stand-in for the host IDE's PsiDocumentManager: documents and trees of files; the tree writes its edits through.
package com.intellij.psi;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.impl.source.PsiFileImpl;

import java.util.Map;
import java.util.WeakHashMap;

public class PsiDocumentManager {
  private final Project myProject;
  private final Map<Document, PsiFile> myFilesFromText = new WeakHashMap<>();

  public PsiDocumentManager(Project project) {
    myProject = project;
  }

  public static PsiDocumentManager getInstance(Project project) {
    return project.getService(PsiDocumentManager.class);
  }

  public Document getDocument(PsiFile file) {
    if (file instanceof PsiFileImpl) {
      Document document = ((PsiFileImpl)file).getDocument();
      if (file.getVirtualFile() == null) myFilesFromText.put(document, file);
      return document;
    }
    return file.getVirtualFile() == null ? null : FileDocumentManager.getInstance().getDocument(file.getVirtualFile());
  }

  public PsiFile getPsiFile(Document document) {
    VirtualFile file = FileDocumentManager.getInstance().getFile(document);
    return file != null ? PsiManager.getInstance(myProject).findFile(file) : myFilesFromText.get(document);
  }

  /** Brings the tree in step with a document changed as text. */
  public void commitDocument(Document document) {
    PsiFile file = getPsiFile(document);
    if (file instanceof PsiFileImpl && !file.textMatches(document.getText())) ((PsiFileImpl)file).reparse(document.getText());
  }

  public void commitAllDocuments() {
    for (Document document : FileDocumentManager.getInstance().getUnsavedDocuments()) commitDocument(document);
  }

  /** Tree edits reach the document at once, so there is nothing postponed. */
  public void doPostponedOperationsAndUnblockDocument(Document document) {
  }
}
