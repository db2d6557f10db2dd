// Stand-in for the host IDE's PsiElement: a node of a file's syntax tree, with the tree edits the language model performs.
package com.intellij.psi;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.IncorrectOperationException;

public interface PsiElement extends UserDataHolder {
  PsiElement[] EMPTY_ARRAY = new PsiElement[0];

  Project getProject();

  Language getLanguage();

  PsiManager getManager();

  ASTNode getNode();

  /** All children, leaves included. */
  PsiElement[] getChildren();

  PsiElement getParent();

  PsiElement getFirstChild();

  PsiElement getLastChild();

  PsiElement getNextSibling();

  PsiElement getPrevSibling();

  PsiFile getContainingFile();

  TextRange getTextRange();

  int getStartOffsetInParent();

  int getTextLength();

  int getTextOffset();

  /** The leaf at the offset, counted from this element's start. */
  PsiElement findElementAt(int offset);

  String getText();

  boolean textMatches(CharSequence text);

  boolean isValid();

  boolean isWritable();

  boolean isPhysical();

  PsiReference getReference();

  default PsiReference[] getReferences() {
    PsiReference reference = getReference();
    return reference == null ? PsiReference.EMPTY_ARRAY : new PsiReference[]{reference};
  }

  default boolean isEquivalentTo(PsiElement another) {
    return this == another;
  }

  PsiElement copy();

  PsiElement add(PsiElement element) throws IncorrectOperationException;

  PsiElement addBefore(PsiElement element, PsiElement anchor) throws IncorrectOperationException;

  PsiElement addAfter(PsiElement element, PsiElement anchor) throws IncorrectOperationException;

  PsiElement replace(PsiElement newElement) throws IncorrectOperationException;

  void delete() throws IncorrectOperationException;

  void deleteChildRange(PsiElement first, PsiElement last) throws IncorrectOperationException;

  /** Feeds the declarations this element makes visible at the place to the processor; false stops the walk. */
  boolean processDeclarations(PsiScopeProcessor processor, ResolveState state, PsiElement lastParent, PsiElement place);

  GlobalSearchScope getUseScope();

  void accept(PsiElementVisitor visitor);

  void acceptChildren(PsiElementVisitor visitor);

  /** The element this one stands in: its parent (a file has none). */
  default PsiElement getContext() {
    return this instanceof PsiFile ? null : getParent();
  }
}
