// Stand-in for the host IDE's PsiFile implementation: a syntax tree over a file's text, kept in step with its document.
package com.intellij.psi.impl.source;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.impl.DocumentImpl;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.tree.TreeElement;

import java.io.File;

public abstract class PsiFileImpl extends ASTWrapperPsiElement implements PsiFile {
  private final Project myProject;
  private final VirtualFile myFile;
  private final String myName;
  private final Language myLanguage;
  private TreeElement myRoot;
  /** The text not parsed yet: the tree is built when it is first asked for. */
  private String myPendingText;
  private Document myDocument;
  private long myStamp;
  private boolean mySyncing;
  private PsiFile myOriginal;

  /** A file on disk (file not null) or one made from text. */
  protected PsiFileImpl(Project project, VirtualFile file, String name, Language language) {
    super(null);
    myProject = project;
    myFile = file;
    myName = name;
    myLanguage = language;
  }

  /** Builds the tree of the text: a composite root whose leaves hold every character. */
  protected abstract TreeElement parse(String text);

  /** Takes a new text: the elements of the old tree are no longer valid. */
  public void reparse(CharSequence text) {
    myRoot = null;
    myPendingText = text.toString();
    myStamp++;
  }

  /** Called by the tree after each edit: the document takes the new text. */
  public void treeChanged() {
    myStamp++;
    Document document = myFile != null ? FileDocumentManager.getInstance().getDocument(myFile) : myDocument;
    if (document != null && !mySyncing) {
      mySyncing = true;
      try {
        document.setText(getText());
      }
      finally {
        mySyncing = false;
      }
    }
  }

  /** The file's document: its virtual file's, or one made on first use for a file made from text. */
  public Document getDocument() {
    if (myFile != null) return FileDocumentManager.getInstance().getDocument(myFile);
    if (myDocument == null) myDocument = new DocumentImpl(getText());
    return myDocument;
  }

  @Override
  public ASTNode getNode() {
    if (myRoot == null) {
      myRoot = parse(myPendingText);
      myRoot.setPsi(this);
      myPendingText = null;
    }
    return myRoot;
  }

  @Override
  public String getText() {
    return myRoot == null ? myPendingText : myRoot.getText();
  }

  @Override
  public PsiElement getParent() {
    // Always null here; IntelliJ's gives the file's directory.
    return null;
  }

  @Override
  public PsiFile getContainingFile() {
    return this;
  }

  @Override
  public Project getProject() {
    return myProject;
  }

  @Override
  public Language getLanguage() {
    return myLanguage;
  }

  @Override
  public VirtualFile getVirtualFile() {
    return myFile;
  }

  @Override
  public String getName() {
    return myName;
  }

  /** The file a copy (such as completion's) was made of: it stands for that file in searches. */
  public void setOriginalFile(PsiFile original) {
    myOriginal = original;
  }

  @Override
  public PsiFile getOriginalFile() {
    return myOriginal != null ? myOriginal : this;
  }

  @Override
  public FileType getFileType() {
    return FileTypeManager.getInstance().getFileTypeByFileName(myName);
  }

  @Override
  public long getModificationStamp() {
    return myStamp;
  }

  @Override
  public boolean isValid() {
    return myFile == null || myFile.isValid();
  }

  @Override
  public boolean isWritable() {
    return myFile == null || new File(myFile.getPath()).canWrite();
  }

  @Override
  public boolean isPhysical() {
    return myFile != null;
  }

  @Override
  public void accept(PsiElementVisitor visitor) {
    visitor.visitFile(this);
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + ":" + myName;
  }
}
