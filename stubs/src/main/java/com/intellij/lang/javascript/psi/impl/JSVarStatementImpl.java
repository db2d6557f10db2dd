// Stand-in for the JavaScript plug-in's JSVarStatementImpl: var, let or const with its variables, also in a for header.
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSDestructuringArray;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

import java.util.ArrayList;
import java.util.List;

public class JSVarStatementImpl extends JSStatementImpl implements JSVarStatement {
  private static final IElementType OBJECT_PATTERN = JSKinds.kind("ObjectBindingPattern");

  public JSVarStatementImpl(ASTNode node) {
    super(node);
  }

  /** The variables in the order written: those of the statement (a pattern has no name), then those in its patterns. */
  @Override
  public JSVariable[] getVariables() {
    List<JSVariable> variables = new ArrayList<>();
    collectVariables(this, variables);
    return variables.toArray(JSVariable.EMPTY_ARRAY);
  }

  private void collectVariables(PsiElement parent, List<JSVariable> variables) {
    for (PsiElement child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof JSVariable && (parent == this || ((JSVariable)child).getName() != null)) variables.add((JSVariable)child);
      if (child instanceof JSVariable || child instanceof JSDestructuringArray || child.getNode().getElementType() == OBJECT_PATTERN) {
        collectVariables(child, variables);
      }
    }
  }
}
