// Stand-in for the JavaScript plug-in's doc comment leaf.
package com.intellij.lang.javascript.psi.jsdoc.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.jsdoc.JSDocComment;
import com.intellij.psi.impl.source.tree.PsiCommentImpl;

public class JSDocCommentImpl extends PsiCommentImpl implements JSDocComment {
  public JSDocCommentImpl(ASTNode node) {
    super(node);
  }
}
