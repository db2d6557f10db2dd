// Stand-in for the host IDE's LeafPsiElement: the PSI of a token.
package com.intellij.psi.impl.source.tree;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;

/**
 * Wraps its node rather than being it.
 */
public class LeafPsiElement extends ASTWrapperPsiElement {
  public LeafPsiElement(ASTNode node) {
    super(node);
  }
}
