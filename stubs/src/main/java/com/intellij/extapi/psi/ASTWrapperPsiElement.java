// Stand-in for the host IDE's PSI over a tree node: navigation, text and the edits, which copy what they insert.
package com.intellij.extapi.psi;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveState;
import com.intellij.psi.impl.source.tree.TreeElement;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.IncorrectOperationException;

import java.util.ArrayList;
import java.util.List;

public class ASTWrapperPsiElement extends UserDataHolderBase implements PsiElement {
  private final ASTNode myNode;

  public ASTWrapperPsiElement(ASTNode node) {
    myNode = node;
  }

  @Override
  public ASTNode getNode() {
    return myNode;
  }

  private static PsiElement psi(ASTNode node) {
    return node == null ? null : node.getPsi();
  }

  @Override
  public PsiElement getParent() {
    return psi(getNode().getTreeParent());
  }

  @Override
  public PsiElement[] getChildren() {
    // Leaves are included here; the IDE's class returns only the children that are composite
    // nodes.
    List<PsiElement> children = new ArrayList<>();
    for (ASTNode child = getNode().getFirstChildNode(); child != null; child = child.getTreeNext()) children.add(child.getPsi());
    return children.toArray(PsiElement.EMPTY_ARRAY);
  }

  @Override
  public PsiElement getFirstChild() {
    return psi(getNode().getFirstChildNode());
  }

  @Override
  public PsiElement getLastChild() {
    return psi(getNode().getLastChildNode());
  }

  @Override
  public PsiElement getNextSibling() {
    return psi(getNode().getTreeNext());
  }

  @Override
  public PsiElement getPrevSibling() {
    return psi(getNode().getTreePrev());
  }

  @Override
  public PsiFile getContainingFile() {
    ASTNode node = getNode();
    while (node.getTreeParent() != null) node = node.getTreeParent();
    PsiElement root = node.getPsi();
    return root instanceof PsiFile ? (PsiFile)root : null;
  }

  @Override
  public Project getProject() {
    PsiFile file = getContainingFile();
    return file == null ? null : file.getProject();
  }

  @Override
  public PsiManager getManager() {
    return PsiManager.getInstance(getProject());
  }

  @Override
  public Language getLanguage() {
    // The language is taken from the containing file, or is ANY when there is none; the IDE's
    // class takes it from the node's element type.
    PsiFile file = getContainingFile();
    return file == null ? Language.ANY : file.getLanguage();
  }

  @Override
  public TextRange getTextRange() {
    return getNode().getTextRange();
  }

  @Override
  public int getStartOffsetInParent() {
    return ((TreeElement)getNode()).getStartOffsetInParent();
  }

  @Override
  public int getTextLength() {
    return getNode().getTextLength();
  }

  @Override
  public int getTextOffset() {
    return getNode().getStartOffset();
  }

  @Override
  public PsiElement findElementAt(int offset) {
    return psi(getNode().findLeafElementAt(offset));
  }

  @Override
  public String getText() {
    return getNode().getText();
  }

  @Override
  public boolean textMatches(CharSequence text) {
    return getText().contentEquals(text);
  }

  @Override
  public boolean isValid() {
    return getContainingFile() != null;
  }

  @Override
  public boolean isWritable() {
    PsiFile file = getContainingFile();
    return file != null && file.isWritable();
  }

  @Override
  public boolean isPhysical() {
    PsiFile file = getContainingFile();
    return file != null && file.isPhysical();
  }

  @Override
  public PsiReference getReference() {
    return this instanceof PsiReference ? (PsiReference)this : null;
  }

  @Override
  public PsiElement copy() {
    return getNode().copyElement().getPsi();
  }

  @Override
  public PsiElement add(PsiElement element) throws IncorrectOperationException {
    return addBefore(element, null);
  }

  /** Inserts a copy of the element before the anchor, or last for a null anchor, and returns the copy. */
  @Override
  public PsiElement addBefore(PsiElement element, PsiElement anchor) throws IncorrectOperationException {
    ASTNode copy = element.getNode().copyElement();
    getNode().addChild(copy, anchor == null ? null : anchor.getNode());
    return copy.getPsi();
  }

  /** Inserts a copy of the element after the anchor, or first for a null anchor, and returns the copy. */
  @Override
  public PsiElement addAfter(PsiElement element, PsiElement anchor) throws IncorrectOperationException {
    ASTNode next = anchor == null ? getNode().getFirstChildNode() : anchor.getNode().getTreeNext();
    return addBefore(element, next == null ? null : next.getPsi());
  }

  @Override
  public PsiElement replace(PsiElement newElement) throws IncorrectOperationException {
    PsiElement parent = getParent();
    if (parent == null) throw new IncorrectOperationException("Cannot replace a root element");
    ASTNode copy = newElement.getNode().copyElement();
    parent.getNode().replaceChild(getNode(), copy);
    return copy.getPsi();
  }

  /** An element without a parent is in no tree (replaced or deleted before): there is nothing to take it out of. */
  @Override
  public void delete() throws IncorrectOperationException {
    PsiElement parent = getParent();
    if (parent != null) parent.deleteChildRange(this, this);
  }

  @Override
  public void deleteChildRange(PsiElement first, PsiElement last) throws IncorrectOperationException {
    getNode().removeRange(first.getNode(), last.getNode().getTreeNext());
  }

  @Override
  public boolean processDeclarations(PsiScopeProcessor processor, ResolveState state, PsiElement lastParent, PsiElement place) {
    return true;
  }

  @Override
  public GlobalSearchScope getUseScope() {
    // This is always the element's own file; the IDE's class asks its resolve-scope manager, which
    // usually gives a wider scope.
    return GlobalSearchScope.fileScope(getContainingFile());
  }

  @Override
  public void accept(PsiElementVisitor visitor) {
    visitor.visitElement(this);
  }

  @Override
  public void acceptChildren(PsiElementVisitor visitor) {
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) child.accept(visitor);
  }

  @Override
  public String toString() {
    // The IDE's class writes the type in parentheses, as Name(TYPE); this stub writes Name:TYPE.
    return getClass().getSimpleName() + ":" + getNode().getElementType();
  }
}
