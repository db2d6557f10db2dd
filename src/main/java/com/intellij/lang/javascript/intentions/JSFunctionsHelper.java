/*
 * Builds new function elements from small text templates and fills them from an existing function.
 * createFunction and createAnonymousFunction parse `(function name(){})`, where the parentheses
 * make the text an expression. createGetter and createSetter parse a one-member class `d` and take
 * its method. Each creator then calls moveParameters (not for getters) and moveFunctionBody, which
 * both insert copies, so the source keeps its own parameters and body. An expression body, as in
 * an arrow function, is wrapped in a return statement.
 */
package com.intellij.lang.javascript.intentions;

import com.intellij.lang.ecmascript6.psi.ES6Class;
import com.intellij.lang.javascript.psi.JSBlockStatement;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSParameterList;
import com.intellij.lang.javascript.psi.JSParenthesizedExpression;
import com.intellij.lang.javascript.psi.JSReturnStatement;
import com.intellij.lang.javascript.psi.JSStatement;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.Iterator;

import org.jetbrains.annotations.NotNull;

public class JSFunctionsHelper {

  public static JSFunction createAnonymousFunction(@NotNull Project project, JSFunction sourceFunction) {
    // An empty name yields `(function (){})`, an unnamed function expression.
    return createFunction(project, sourceFunction, "");
  }

  public static JSFunction createGetter(@NotNull Project project, @NotNull JSFunction sourceFunction, @NotNull String name, boolean statical) {
    // With name `size` and statical true, the template is `class d{static get size(){}}`, and only
    // the body is moved into it.
    String functionText = "class d{" + (statical ? "static " : "") + "get " + name + "(){}}";
    final ES6Class aClass = JSChangeUtil.createExpressionFromText(project, functionText).getPsi(ES6Class.class);
    final JSFunction function = PsiTreeUtil.getChildOfType(aClass, JSFunction.class);
    moveFunctionBody(sourceFunction, function);
    return function;
  }

  public static JSFunction createSetter(@NotNull Project project, @NotNull JSFunction sourceFunction, @NotNull String name, boolean statical) {
    String functionText = "class d{" + (statical ? "static " : "") + "set " + name + "(){}}";
    final ES6Class aClass = JSChangeUtil.createExpressionFromText(project, functionText).getPsi(ES6Class.class);
    final JSFunction function = PsiTreeUtil.getChildOfType(aClass, JSFunction.class);
    moveParameters(sourceFunction, function);
    moveFunctionBody(sourceFunction, function);
    return function;
  }

  public static JSFunction createFunction(@NotNull Project project, @NotNull JSFunction sourceFunction, @NotNull String name) {
    String functionText = "(function " + name + "(){})";
    final JSParenthesizedExpression expression = JSChangeUtil.createExpressionFromText(project, functionText).getPsi(JSParenthesizedExpression.class);
    JSFunction function = (JSFunction)expression.getInnerExpression();
    moveParameters(sourceFunction, function);
    moveFunctionBody(sourceFunction, function);
    return function;
  }

  /**
   * Copies parameters from sourceFunction into function and leaves sourceFunction unchanged. Does
   * nothing when sourceFunction has no parameters.
   */
  public static void moveParameters(JSFunction sourceFunction, JSFunction function) {
    if (sourceFunction.getParameters().length > 0) {
      assert function.getParameterList() != null;
      final JSParameterList jsParameterList = sourceFunction.getParameterList();

      // A single parameter without parentheses, such as `x` in `x => x`, is copied on its own. In
      // a paren-free target it replaces the whole content; otherwise it goes after the target's
      // first child, the `(` of the template's empty list.
      if (noBracesAroundSingleParameter(jsParameterList) && jsParameterList.getParameters().length == 1) {
        if (noBracesAroundSingleParameter(function.getParameterList())) {
          function.getParameterList().deleteChildRange(function.getParameterList().getFirstChild(), function.getParameterList().getLastChild());
          function.getParameterList().add(jsParameterList.getParameters()[0].copy());
        } else {
          function.getParameterList().addAfter(jsParameterList.getParameters()[0].copy(), function.getParameterList().getFirstChild());
        }
      } else {
        // Any other list, whether parenthesized or holding several parameters, replaces the target
        // list as a copy.
        JSChangeUtil.replaceElement(function.getParameterList(), jsParameterList.copy());
      }
    }
  }

  private static boolean noBracesAroundSingleParameter(JSParameterList jsParameterList) {
    // True when the list's first child is its first parameter, meaning no `(` precedes it; an
    // empty list gives false.
    return jsParameterList.getParameters().length > 0 && jsParameterList.getFirstChild() == jsParameterList.getParameters()[0];
  }

  public static void moveFunctionBody(JSFunction sourceFunction, JSFunction function) {
    // functionBody is the `{}` block from the creator's template.
    JSBlockStatement functionBody = PsiTreeUtil.getChildOfType(function, JSBlockStatement.class);
    JSBlockStatement sourceBody = PsiTreeUtil.getChildOfType(sourceFunction, JSBlockStatement.class);
    if (sourceBody != null) {
      JSChangeUtil.replaceStatement(functionBody, sourceBody.copy());
    } else {
      // Without a block, the first JS child other than the parameter list is taken as the body,
      // and the loop stops after it.
      Iterator<PsiElement> iterator = PsiTreeUtil.childIterator(sourceFunction, PsiElement.class);
      while (iterator.hasNext()) {
        PsiElement psiElement = iterator.next();
        if (psiElement instanceof JSParameterList) {
          continue;
        }
        if (psiElement instanceof JSElement) {
          // an expression body is wrapped into a return statement
          if (!(psiElement instanceof JSStatement)) {
            JSReturnStatement returnStatement =
              JSChangeUtil.createStatementFromText(sourceFunction.getProject(), "return 1;").getPsi(JSReturnStatement.class);
            JSChangeUtil.replaceElement(returnStatement.getExpression(), psiElement);
            psiElement = returnStatement;
          }
          // Inserting after the first child places the statement right after the `{` of the target
          // body. For `x => x * 2` the body becomes `{return x * 2;}`.
          functionBody.addAfter(psiElement.copy(), functionBody.getFirstChild());
          break;
        }
      }
    }
  }
}
