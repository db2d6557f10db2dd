/*
 * Finds the enclosing function of a this expression, passing over arrow functions since they take
 * this from their surroundings. The result depends on where that function stands: in an object
 * literal property, on the right of an assignment, or as a named function.
 */
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.index.JSNamespaceEvaluationResult;
import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.JSQualifiedNameImpl;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.psi.PsiElement;

/**
 * What `this` stands for in a function outside a class.
 */
public class JSContextResolver {
  /**
   * In a method of an object literal, the object's namespace; in a function assigned to X.prototype.m, an instance of X;
   * in a named function (a constructor), an instance of it. Null elsewhere.
   */
  public static JSNamespaceEvaluationResult resolveContext(PsiElement thisExpression) {
    PsiElement scope = JSPsiImplUtils.getExecutionScope(thisExpression);
    while (scope instanceof JSFunction && JSPsiImplUtils.isArrowFunction((JSFunction)scope) != null) scope = JSPsiImplUtils.getExecutionScope(scope);
    if (!(scope instanceof JSFunction)) return null;
    PsiElement parent = scope.getParent();
    if (parent instanceof JSProperty || scope instanceof JSProperty) {
      // In var o = { m: function() { this } } the result is the namespace the property reports,
      // with a STATIC context; a property without a namespace gives null.
      JSQualifiedName namespace = ((JSProperty)(scope instanceof JSProperty ? scope : parent)).getNamespace();
      return namespace == null ? null : new JSNamespaceEvaluationResult(namespace, JSContext.STATIC, false, scope);
    }
    if (parent instanceof JSAssignmentExpression && ((JSAssignmentExpression)parent).getLOperand() != null) {
      String target = ((JSAssignmentExpression)parent).getLOperand().getText();
      int prototype = target.indexOf(".prototype.");
      // Foo.prototype.bar = function() { this } gives Foo with an INSTANCE context, cut at the
      // first .prototype.; an assignment such as a.b = function() {} gives null without trying the
      // function's own name.
      return prototype < 0 ? null : new JSNamespaceEvaluationResult(JSQualifiedNameImpl.fromQualifiedName(target.substring(0, prototype)), JSContext.INSTANCE, false, scope);
    }
    String name = ((JSFunction)scope).getQualifiedName();
    return name == null ? null : new JSNamespaceEvaluationResult(JSQualifiedNameImpl.fromQualifiedName(name), JSContext.INSTANCE, false, scope);
  }
}
