// Stand-in for the host IDE's syntax tree node: a leaf holds its text, a composite its children; edits reach the file.
package com.intellij.psi.impl.source.tree;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.PsiFileImpl;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * One class for leaves and composites here; IntelliJ splits them into LeafElement and
 * CompositeElement, and a leaf is its own PSI.
 */
public class TreeElement implements ASTNode {
  private final IElementType myType;
  /** A leaf's text; null for a composite. */
  private final String myText;
  private TreeElement myParent;
  private TreeElement myPrev;
  private TreeElement myNext;
  private TreeElement myFirst;
  private TreeElement myLast;
  private int myLength = -1;
  private PsiElement myPsi;

  private TreeElement(IElementType type, String text) {
    myType = type;
    myText = text;
  }

  public static TreeElement leaf(IElementType type, String text) {
    return new TreeElement(type, text);
  }

  public static TreeElement composite(IElementType type) {
    return new TreeElement(type, null);
  }

  public boolean isLeaf() {
    return myText != null;
  }

  @Override
  public IElementType getElementType() {
    return myType;
  }

  @Override
  public String getText() {
    if (myText != null) return myText;
    StringBuilder builder = new StringBuilder(getTextLength());
    appendText(builder);
    return builder.toString();
  }

  private void appendText(StringBuilder builder) {
    if (myText != null) builder.append(myText);
    for (TreeElement child = myFirst; child != null; child = child.myNext) child.appendText(builder);
  }

  @Override
  public int getTextLength() {
    if (myText != null) return myText.length();
    if (myLength < 0) {
      int length = 0;
      for (TreeElement child = myFirst; child != null; child = child.myNext) length += child.getTextLength();
      myLength = length;
    }
    return myLength;
  }

  public int getStartOffsetInParent() {
    int offset = 0;
    for (TreeElement sibling = myPrev; sibling != null; sibling = sibling.myPrev) offset += sibling.getTextLength();
    return offset;
  }

  @Override
  public int getStartOffset() {
    return myParent == null ? 0 : myParent.getStartOffset() + getStartOffsetInParent();
  }

  @Override
  public TextRange getTextRange() {
    int start = getStartOffset();
    return new TextRange(start, start + getTextLength());
  }

  @Override
  public TreeElement getTreeParent() {
    return myParent;
  }

  @Override
  public TreeElement getFirstChildNode() {
    return myFirst;
  }

  @Override
  public TreeElement getLastChildNode() {
    return myLast;
  }

  @Override
  public TreeElement getTreeNext() {
    return myNext;
  }

  @Override
  public TreeElement getTreePrev() {
    return myPrev;
  }

  @Override
  public ASTNode[] getChildren(TokenSet filter) {
    List<ASTNode> result = new ArrayList<>();
    for (TreeElement child = myFirst; child != null; child = child.myNext) {
      if (filter == null || filter.contains(child.myType)) result.add(child);
    }
    return result.toArray(ASTNode.EMPTY_ARRAY);
  }

  @Override
  public ASTNode findChildByType(IElementType type) {
    return findChildByType(TokenSet.create(type));
  }

  @Override
  public ASTNode findChildByType(TokenSet types) {
    for (TreeElement child = myFirst; child != null; child = child.myNext) {
      if (types.contains(child.myType)) return child;
    }
    return null;
  }

  @Override
  public TreeElement findLeafElementAt(int offset) {
    if (offset < 0 || offset >= getTextLength()) return null;
    TreeElement node = this;
    while (node.myText == null) {
      TreeElement child = node.myFirst;
      while (child != null && offset >= child.getTextLength()) {
        offset -= child.getTextLength();
        child = child.myNext;
      }
      if (child == null) return null;
      node = child;
    }
    return node;
  }

  @Override
  public void addChild(ASTNode child) {
    addChild(child, null);
  }

  /** Links the child before the anchor (at the end for a null anchor), taking it out of its old tree first. */
  @Override
  public void addChild(ASTNode child, ASTNode anchorBefore) {
    TreeElement node = (TreeElement)child;
    if (node.myParent != null) node.myParent.unlink(node);
    TreeElement anchor = (TreeElement)anchorBefore;
    node.myParent = this;
    node.myNext = anchor;
    node.myPrev = anchor == null ? myLast : anchor.myPrev;
    if (node.myPrev == null) myFirst = node;
    else node.myPrev.myNext = node;
    if (anchor == null) myLast = node;
    else anchor.myPrev = node;
    changed();
  }

  @Override
  public void addChildren(ASTNode firstChild, ASTNode firstChildToNotAdd, ASTNode anchorBefore) {
    for (ASTNode child = firstChild; child != firstChildToNotAdd; ) {
      ASTNode next = child.getTreeNext();
      addChild(child, anchorBefore);
      child = next;
    }
  }

  @Override
  public void removeChild(ASTNode child) {
    unlink((TreeElement)child);
    changed();
  }

  @Override
  public void removeRange(ASTNode firstNodeToRemove, ASTNode firstNodeToKeep) {
    for (ASTNode child = firstNodeToRemove; child != firstNodeToKeep; ) {
      ASTNode next = child.getTreeNext();
      removeChild(child);
      child = next;
    }
  }

  @Override
  public void replaceChild(ASTNode oldChild, ASTNode newChild) {
    addChild(newChild, oldChild);
    removeChild(oldChild);
  }

  private void unlink(TreeElement child) {
    if (child.myPrev == null) myFirst = child.myNext;
    else child.myPrev.myNext = child.myNext;
    if (child.myNext == null) myLast = child.myPrev;
    else child.myNext.myPrev = child.myPrev;
    child.myParent = child.myPrev = child.myNext = null;
  }

  /** Drops the cached lengths up to the root and tells the file, whose document follows its text. */
  private void changed() {
    TreeElement node = this;
    while (true) {
      node.myLength = -1;
      if (node.myParent == null) break;
      node = node.myParent;
    }
    if (node.myPsi instanceof PsiFileImpl) ((PsiFileImpl)node.myPsi).treeChanged();
  }

  @Override
  public TreeElement copyElement() {
    TreeElement copy = new TreeElement(myType, myText);
    for (TreeElement child = myFirst; child != null; child = child.myNext) copy.addChild(child.copyElement());
    return copy;
  }

  @Override
  public PsiElement getPsi() {
    if (myPsi == null) {
      Function<ASTNode, PsiElement> factory = myType.getPsiFactory();
      // PSI comes from the element type's factory here, where IntelliJ asks the language's
      // ParserDefinition for composite nodes.
      myPsi = factory != null ? factory.apply(this) : myText != null ? new LeafPsiElement(this) : new ASTWrapperPsiElement(this);
    }
    return myPsi;
  }

  @Override
  public <T extends PsiElement> T getPsi(Class<T> clazz) {
    return clazz.cast(getPsi());
  }

  /** The PSI made so far, without making one. */
  public PsiElement getCachedPsi() {
    return myPsi;
  }

  /** A file sets itself as the PSI of its root. */
  public void setPsi(PsiElement psi) {
    myPsi = psi;
  }

  @Override
  public String toString() {
    return myType + (myText != null ? "('" + myText + "')" : "");
  }
}
