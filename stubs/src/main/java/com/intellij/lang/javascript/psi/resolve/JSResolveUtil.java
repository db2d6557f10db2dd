// Stand-in for the JavaScript plug-in's JSResolveUtil: resolve scopes, type contexts and child lookups.
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.impl.JSFileImpl;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.tree.TokenSet;

import java.util.ArrayList;
import java.util.List;

public class JSResolveUtil {
  /** A reference written where a type is expected (`let x: Foo`, `implements Foo`). */
  public static boolean isExprInStrictTypeContext(JSReferenceExpression expression) {
    PsiElement parent = expression.getParent();
    return parent != null && parent.getNode().getElementType().toString().matches("TypeReference|ExpressionWithTypeArguments|TypeQuery");
  }

  /** The files a name in the element's file may resolve to: TypeScript files for TypeScript, script files else. */
  public static GlobalSearchScope getResolveScope(PsiElement element) {
    boolean typeScript = DialectDetector.isTypeScript(element);
    return new GlobalSearchScope(element.getProject()) {
      @Override
      public boolean contains(VirtualFile file) {
        return typeScript ? file.getName().matches(".*\\.[mc]?tsx?") : JSFileImpl.isJavaScriptFile(file.getName());
      }
    };
  }

  public static PsiElement[] getStubbedChildren(PsiElement element, TokenSet types) {
    List<PsiElement> result = new ArrayList<>();
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (types.contains(child.getNode().getElementType())) result.add(child);
    }
    return result.toArray(PsiElement.EMPTY_ARRAY);
  }
}
