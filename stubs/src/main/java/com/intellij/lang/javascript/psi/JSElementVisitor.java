// Stand-in for the JavaScript plug-in's JSElementVisitor: the visits its nodes dispatch to.
package com.intellij.lang.javascript.psi;

import com.intellij.lang.ecmascript6.psi.ES6FromClause;
import com.intellij.psi.PsiElementVisitor;

public class JSElementVisitor extends PsiElementVisitor {
  public void visitJSCallExpression(JSCallExpression node) {
    visitElement(node);
  }

  public void visitES6FromClause(ES6FromClause fromClause) {
    visitElement(fromClause);
  }
}
