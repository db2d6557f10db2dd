/*
 * Rewrites a plain anonymous function expression into an arrow function. isAvailable and invoke
 * apply the same tests to the function that wraps the caret element: it exists, is not already an
 * arrow, and has no `this` anywhere inside, since an arrow function takes `this` from its
 * surroundings. invoke builds a small arrow function from text and carries over the parameter
 * list. It keeps either a short expression body from getShortBodyText or the original block, then
 * swaps the new function in for the old one and reformats only that range.
 */
package com.intellij.lang.javascript.intentions;

import com.intellij.codeInsight.FileModificationService;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.psi.JSBlockStatement;
import com.intellij.lang.javascript.psi.JSCommaExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSExpressionStatement;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSParameterList;
import com.intellij.lang.javascript.psi.JSParenthesizedExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSReturnStatement;
import com.intellij.lang.javascript.psi.JSSourceElement;
import com.intellij.lang.javascript.psi.JSThisExpression;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class JSAnonymousToArrowFunctionIntention extends JavaScriptIntention implements ES6CoolRefactoring {

  public JSAnonymousToArrowFunctionIntention() {
    setText(JSBundle.message("js.convert.to.arrow.function"));
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    if (!super.isAvailable(project, editor, element) || !ES6CoolRefactoring.isEs6Compatible(element)) return false;
    JSFunctionExpression anonymousFunction = AnonymousToNamedFunctionIntention.getWrappingAnonymousFunction(element);
    // A null result from isArrowFunction is taken to mean the function was written with the
    // function keyword, and only such functions qualify.
    boolean anonymousNotArrow = anonymousFunction != null && JSPsiImplUtils.isArrowFunction(anonymousFunction) == null;
    // findChildOfType searches all descendants, so a `this` inside a nested function also blocks
    // the offer.
    return anonymousNotArrow && PsiTreeUtil.findChildOfType(anonymousFunction, JSThisExpression.class) == null;
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
    final PsiFile containingFile = element.getContainingFile();
    // Stops without any change when the file cannot be made writable.
    if (!FileModificationService.getInstance().prepareFileForWrite(containingFile)) {
      return;
    }

    JSFunctionExpression anonymousFunction = AnonymousToNamedFunctionIntention.getWrappingAnonymousFunction(element);
    // Repeats the isAvailable tests so invoke never rewrites a function those tests would reject.
    if (anonymousFunction == null || JSPsiImplUtils.isArrowFunction(anonymousFunction) != null || PsiTreeUtil.findChildOfType(anonymousFunction, JSThisExpression.class) != null) return;

    // A function used as the qualifier of a member access, as in `function(){}.call(o)`, must
    // become `(()=>{}).call(o)`, because `()=>{}.call(o)` does not parse.
    boolean wrapWithParenthesis = anonymousFunction.getParent() instanceof JSReferenceExpression;

    JSParameterList parameterList = anonymousFunction.getParameterList();
    // With no block child there is no body to carry over, so the branch below builds an empty `{}`
    // body.
    final JSBlockStatement functionExpressionBody = PsiTreeUtil.getChildOfType(anonymousFunction, JSBlockStatement.class);
    JSFunctionExpression arrowFunction;

    final boolean emptyBody = functionExpressionBody == null;
    if (emptyBody) {
      // A single parameter that is a bare name is written bare, as in `x=>{}`.
      if (parameterList != null && parameterList.getParameters().length == 1 && isBareName(parameterList.getParameters()[0])) {
        arrowFunction = JSChangeUtil.createExpressionFromText(project, parameterList.getParameters()[0].getName() + "=>{}")
          .getPsi(JSFunctionExpression.class);
      }
      else {
        arrowFunction = JSChangeUtil.createExpressionFromText(project, "()=>{}")
          .getPsi(JSFunctionExpression.class);
        if (parameterList != null) {
          // The template's empty `()` is swapped for the original list, so defaults, rest and
          // typed parameters come through unchanged.
          JSChangeUtil.replaceElement(arrowFunction.getParameterList(), parameterList);
        }
      }
    }
    else {
      String shortBodyText = getShortBodyText(functionExpressionBody);
      // A null short text means the body must stay a block, so `{}` is only a placeholder that the
      // original block replaces below.
      String bodyTemplateText = shortBodyText != null ? shortBodyText : "{}";

      // A null list counts as zero parameters, and the && keeps isBareName from being reached with
      // it. For example, `function(x){return x*2}` becomes `x=>x*2`.
      boolean shortParameters = (parameterList == null ? 0 : parameterList.getParameters().length) == 1 && isBareName(parameterList.getParameters()[0]);
      String functionText;
      if (shortParameters) {
        String parameterName = parameterList.getParameterVariables()[0].getName();
        functionText = parameterName + "=>" + bodyTemplateText;
      }
      else {
        functionText = "()=>" + bodyTemplateText;
      }
      // The text is parsed as an ES6 statement, and the arrow function is the first child of that
      // expression statement.
      arrowFunction = (JSFunctionExpression)JSChangeUtil.createJSTreeFromText(project, functionText, JavaScriptSupportLoader.ECMA_SCRIPT_6)
        .getPsi(JSExpressionStatement.class).getFirstChild();
      if (shortBodyText == null) {
        JSBlockStatement arrowFunctionBody = PsiTreeUtil.getChildOfType(arrowFunction, JSBlockStatement.class);
        JSChangeUtil.replaceStatement(arrowFunctionBody, functionExpressionBody);
      }
      if (!shortParameters && parameterList != null) {
        JSChangeUtil.replaceElement(arrowFunction.getParameterList(), parameterList);
      }
    }

    PsiElement replaced;
    if (wrapWithParenthesis) {
      // `(1)` is a throwaway template whose literal is replaced by the arrow function, giving
      // `(x=>...)`.
      JSParenthesizedExpression brackets = JSChangeUtil.createExpressionFromText(project, "(1)").getPsi(JSParenthesizedExpression.class);
      JSChangeUtil.replaceExpression(brackets.getInnerExpression(), arrowFunction);
      replaced = JSChangeUtil.replaceExpression(anonymousFunction, brackets);
    } else {
      replaced = JSChangeUtil.replaceExpression(anonymousFunction, arrowFunction);
    }

    // The document must be committed to match the changed tree before the replaced text range is
    // reformatted.
    PsiDocumentManager.getInstance(project).commitDocument(editor.getDocument());
    CodeStyleManager.getInstance(project).reformatRange(replaced.getContainingFile(), replaced.getTextRange().getStartOffset(), replaced.getTextRange().getEndOffset());
  }

  /**
   * Returns the text for a concise body, or null when the block must stay. Only a block whose sole
   * statement-or-comment child qualifies can be shortened, so a return next to a comment keeps its
   * block. `{ return a, b; }` gives `(a, b)`, and a bare `return;` gives null.
   */
  private static String getShortBodyText(@NotNull final JSBlockStatement block) {

    List<PsiElement> elements = ContainerUtil.filter(block.getChildren(), element -> JSChangeUtil.isStatementOrComment(element));
    if (elements.size() == 1) {
      final PsiElement element = elements.get(0);
      if (!(element instanceof JSSourceElement)) return null;

      JSSourceElement statement = (JSSourceElement)element;
      if (statement instanceof JSReturnStatement && ((JSReturnStatement)statement).getExpression() != null) {
        // A body starting with `{` would read as a block, and a comma would end the arrow function.
        JSExpression expression = ((JSReturnStatement)statement).getExpression();
        return expression instanceof JSCommaExpression || expression.getText().startsWith("{") ? "(" + expression.getText() + ")" : expression.getText();
      }
      else if (statement instanceof JSExpressionStatement && JSArrowFunctionToShorthandArrowFunctionIntention.checkStatement((JSExpressionStatement)statement)) {
        return statement.getText();
      }
    }
    return null;
  }

  /** A parameter with a default, a rest parameter, a pattern or a type needs the parentheses. */
  private static boolean isBareName(JSParameter parameter) {
    // For `x` the text and the name match, while for `x = 1` or `...x` the text is longer than the
    // name, so the result is false.
    return parameter.getText().equals(parameter.getName());
  }

  @Nls
  @NotNull
  public String getFamilyName() {
    return JSBundle.message("js.convert.to.arrow.function.family.name");
  }
}
