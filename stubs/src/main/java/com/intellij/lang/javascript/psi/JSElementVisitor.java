// Stand-in for the JavaScript plug-in's JSElementVisitor: the visits its nodes dispatch to, by their interface.
package com.intellij.lang.javascript.psi;

import com.intellij.lang.ecmascript6.psi.ES6FromClause;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;

/**
 * Checks JSFunctionExpression before JSFunction because it extends it; anything unmatched, and
 * each specific visit, falls back to visitElement.
 */
public class JSElementVisitor extends PsiElementVisitor {
  /** Calls the visit method of the element's interface. */
  public void visitJSElement(PsiElement element) {
    if (element instanceof JSReferenceExpression) visitJSReferenceExpression((JSReferenceExpression)element);
    else if (element instanceof JSFunctionExpression) visitJSFunctionExpression((JSFunctionExpression)element);
    else if (element instanceof JSFunction) visitJSFunctionDeclaration((JSFunction)element);
    else visitElement(element);
  }

  public void visitJSCallExpression(JSCallExpression node) {
    visitElement(node);
  }

  public void visitES6FromClause(ES6FromClause fromClause) {
    visitElement(fromClause);
  }

  public void visitJSReferenceExpression(JSReferenceExpression node) {
    visitElement(node);
  }

  public void visitJSFunctionExpression(JSFunctionExpression node) {
    visitElement(node);
  }

  public void visitJSFunctionDeclaration(JSFunction node) {
    visitElement(node);
  }

  public void visitTypeScriptClass(TypeScriptClass typeScriptClass) {
    visitElement(typeScriptClass);
  }
}
