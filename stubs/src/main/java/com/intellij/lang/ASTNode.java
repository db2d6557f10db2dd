// Stand-in for the host IDE's ASTNode: a node of the syntax tree under the PSI (see TreeElement).
package com.intellij.lang;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

public interface ASTNode {
  ASTNode[] EMPTY_ARRAY = new ASTNode[0];

  IElementType getElementType();

  String getText();

  int getTextLength();

  int getStartOffset();

  TextRange getTextRange();

  ASTNode getTreeParent();

  ASTNode getFirstChildNode();

  ASTNode getLastChildNode();

  ASTNode getTreeNext();

  ASTNode getTreePrev();

  /** The children whose type is in the filter; all children for a null filter. */
  ASTNode[] getChildren(TokenSet filter);

  ASTNode findChildByType(IElementType type);

  ASTNode findChildByType(TokenSet types);

  /** The leaf at the offset, counted from this node's start. */
  ASTNode findLeafElementAt(int offset);

  void addChild(ASTNode child);

  void addChild(ASTNode child, ASTNode anchorBefore);

  void addChildren(ASTNode firstChild, ASTNode firstChildToNotAdd, ASTNode anchorBefore);

  void removeChild(ASTNode child);

  void removeRange(ASTNode firstNodeToRemove, ASTNode firstNodeToKeep);

  void replaceChild(ASTNode oldChild, ASTNode newChild);

  /** A deep copy, detached from any tree. */
  ASTNode copyElement();

  PsiElement getPsi();

  <T extends PsiElement> T getPsi(Class<T> clazz);
}
