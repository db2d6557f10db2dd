// Stand-in for the host IDE's TreeUtil.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.psi.tree.TokenSet;

public class TreeUtil {
  /** The node or the first following sibling whose type is in the set. */
  public static ASTNode findSibling(ASTNode node, TokenSet types) {
    while (node != null && !types.contains(node.getElementType())) node = node.getTreeNext();
    return node;
  }
}
