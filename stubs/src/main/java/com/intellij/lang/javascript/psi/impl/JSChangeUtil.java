// Stand-in for the JavaScript plug-in's JSChangeUtil: elements made from text (parsed as a file of their own) and edits.
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSLanguageDialect;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSExpressionStatement;
import com.intellij.lang.javascript.psi.JSSourceElement;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.tree.TreeElement;

import java.util.List;

public class JSChangeUtil {
  /** The first statement of the text. */
  public static ASTNode createJSTreeFromText(Project project, String text, JSLanguageDialect dialect) {
    PsiElement file = JSFileImpl.createFromText(project, text, dialect);
    for (PsiElement child = file.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof JSSourceElement) return child.getNode();
    }
    throw new IllegalArgumentException("No statement in: " + text);
  }

  public static PsiFile createJSFileFromText(Project project, String text, JSLanguageDialect dialect) {
    return JSFileImpl.createFromText(project, text, dialect);
  }

  /** A class member (method, accessor, field) of the text, parsed inside a class. */
  public static ASTNode createClassMemberFromText(Project project, String text, JSLanguageDialect dialect) {
    PsiElement aClass = createJSTreeFromText(project, "class __dummy__ {\n" + text + "\n}", dialect).getPsi();
    for (PsiElement child = aClass.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof JSElement) return child.getNode();
    }
    throw new IllegalArgumentException("No class member in: " + text);
  }

  public static ASTNode createStatementFromText(Project project, String text) {
    return createStatementFromText(project, text, JavaScriptSupportLoader.ECMA_SCRIPT_6);
  }

  public static ASTNode createStatementFromText(Project project, String text, JSLanguageDialect dialect) {
    return createJSTreeFromText(project, text, dialect);
  }

  /** The expression of the text; a declaration (such as a class) if the text starts with one. */
  public static ASTNode createExpressionFromText(Project project, String text) {
    ASTNode statement = createJSTreeFromText(project, text, JavaScriptSupportLoader.ECMA_SCRIPT_6);
    if (statement.getPsi() instanceof JSExpressionStatement) {
      JSExpression expression = ((JSExpressionStatement)statement.getPsi()).getExpression();
      if (expression != null) return expression.getNode();
    }
    return statement;
  }

  public static PsiElement createCommaPsiElement(Project project) {
    return TreeElement.leaf(JSTokenTypes.COMMA, ",").getPsi();
  }

  public static void addWs(ASTNode parent, ASTNode anchorBefore, String whiteSpace) {
    parent.addChild(TreeElement.leaf(JSTokenTypes.WHITE_SPACE, whiteSpace), anchorBefore);
  }

  public static PsiElement doAddBefore(PsiElement parent, PsiElement element, PsiElement anchor) {
    return parent.addBefore(element, anchor);
  }

  /** Copies of the comments (and the whitespace among them) before the anchor, in the order given. */
  public static void addComments(List<PsiElement> comments, PsiElement anchor) {
    for (PsiElement comment : comments) anchor.getParent().addBefore(comment, anchor);
  }

  public static PsiElement replaceElement(PsiElement oldElement, PsiElement newElement) {
    return oldElement.replace(newElement);
  }

  public static PsiElement replaceStatement(PsiElement oldStatement, PsiElement newStatement) {
    return oldStatement.replace(newStatement);
  }

  public static PsiElement replaceExpression(PsiElement oldExpression, PsiElement newExpression) {
    return oldExpression.replace(newExpression);
  }

  public static boolean isStatementOrComment(PsiElement element) {
    return element instanceof PsiComment || element instanceof JSSourceElement && !(element instanceof JSExpression);
  }
}
