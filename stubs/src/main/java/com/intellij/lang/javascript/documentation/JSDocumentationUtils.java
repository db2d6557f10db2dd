// Stand-in for the JavaScript plug-in's documentation helper.
package com.intellij.lang.javascript.documentation;

import com.intellij.lang.javascript.psi.jsdoc.JSDocComment;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JSDocumentationUtils {
  /** The doc comment standing right before the element, whitespace between, or first in it (where one was moved in). */
  public static PsiComment findDocComment(PsiElement element) {
    if (element.getFirstChild() instanceof JSDocComment) return (PsiComment)element.getFirstChild();
    PsiElement prev = element.getPrevSibling();
    while (prev instanceof PsiWhiteSpace) prev = prev.getPrevSibling();
    return prev instanceof JSDocComment ? (PsiComment)prev : null;
  }

  /** The type a JSDoc @type tag right before the expression casts it to. */
  public static JSType findTypeFromInlineComment(JSExpression expression) {
    return createType(findTag(expression, "type"), expression);
  }

  /** The type of `this` a function's @this tag gives. */
  public static JSType findContextType(PsiElement scope) {
    return scope == null ? null : createType(findTag(scope, "this"), scope);
  }

  /** The type named by the element's @type tag. */
  public static String findType(PsiElement element) {
    return findTag(element, "type");
  }

  private static String findTag(PsiElement element, String tag) {
    PsiComment comment = findDocComment(element);
    Matcher matcher = comment == null ? null : Pattern.compile("@" + tag + "\\s*\\{([^}]*)}").matcher(comment.getText());
    return matcher != null && matcher.find() ? matcher.group(1).trim() : null;
  }

  private static JSType createType(String text, PsiElement source) {
    return text == null ? null : JSTypeUtils.createType(text, JSTypeSourceFactory.createTypeSource(source, true));
  }
}
