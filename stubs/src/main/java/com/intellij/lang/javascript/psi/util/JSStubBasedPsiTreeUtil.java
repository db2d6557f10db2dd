// Stand-in for the JavaScript plug-in's JSStubBasedPsiTreeUtil: tree walks (over the tree: no stubs here).
package com.intellij.lang.javascript.psi.util;

import com.intellij.lang.javascript.psi.*;
import com.intellij.lang.javascript.psi.jsdoc.JSDocComment;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.resolve.ResolveProcessor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class JSStubBasedPsiTreeUtil {
  public static PsiElement getPrevSibling(PsiElement element) {
    return element.getPrevSibling();
  }

  /** The declaration a name (dotted: its first part) resolves to from the place, within the file. */
  public static PsiElement resolveLocally(String name, PsiElement place) {
    ResolveProcessor processor = new ResolveProcessor(name.contains(".") ? name.substring(0, name.indexOf('.')) : name, place);
    JSResolveUtil.treeWalkUp(processor, place, place, place);
    return processor.getResults().isEmpty() ? null : processor.getResults().get(0);
  }

  /** The expressions of the function's return statements (not those of nested functions) that are of the class. */
  public static <T extends JSExpression> Collection<T> findReturnedExpressions(JSFunction function, Class<T> aClass) {
    List<T> result = new ArrayList<>();
    function.acceptChildren(new JSRecursiveElementVisitor() {
      @Override
      public void visitElement(PsiElement element) {
        JSExpression returned = element instanceof JSReturnStatement ? ((JSReturnStatement)element).getExpression() : null;
        if (aClass.isInstance(returned)) result.add(aClass.cast(returned));
        if (!(element instanceof JSFunction)) super.visitElement(element);
      }
    });
    return result;
  }

  /** The JSDoc comment before the declaration (or before its statement). */
  public static JSDocComment findDocComment(PsiElement element) {
    PsiElement owner = element.getParent() instanceof JSVarStatement ? element.getParent() : element;
    PsiElement prev = owner.getPrevSibling();
    while (prev instanceof PsiWhiteSpace) prev = prev.getPrevSibling();
    return prev instanceof JSDocComment ? (JSDocComment)prev : null;
  }
}
