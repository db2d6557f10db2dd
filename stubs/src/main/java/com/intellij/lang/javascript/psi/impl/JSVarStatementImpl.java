// Stand-in for the JavaScript plug-in's JSVarStatementImpl: var, let or const with its variables, also in a for header.
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSDestructuringArray;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.List;

public class JSVarStatementImpl extends JSStatementImpl implements JSVarStatement {
  public JSVarStatementImpl(ASTNode node) {
    super(node);
  }

  /** The named variables, those of array patterns included, in the order written. */
  @Override
  public JSVariable[] getVariables() {
    List<JSVariable> variables = new ArrayList<>();
    collectVariables(this, variables);
    return variables.toArray(JSVariable.EMPTY_ARRAY);
  }

  private static void collectVariables(PsiElement parent, List<JSVariable> variables) {
    for (PsiElement child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof JSVariable && ((JSVariable)child).getName() != null) variables.add((JSVariable)child);
      if (child instanceof JSVariable || child instanceof JSDestructuringArray) collectVariables(child, variables);
    }
  }
}
