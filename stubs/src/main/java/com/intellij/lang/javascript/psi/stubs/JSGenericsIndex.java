// Stand-in for the JavaScript plug-in's JSGenericsIndex: the type parameters a class, interface or function of the name declares.
package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.resolve.JSClassResolver;
import com.intellij.lang.javascript.psi.types.TypeScriptTypeParser;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.GlobalSearchScope;
import java.util.Collection;
import java.util.List;

public class JSGenericsIndex {
  public static List<String> findGenericParameters(String qualifiedName, PsiFile file) {
    return findGenericParameters(JSClassResolver.findByQualifiedName(qualifiedName, file));
  }

  public static List<String> findGenericParameters(String qualifiedName, GlobalSearchScope scope) {
    return findGenericParameters(JSClassResolver.findByQualifiedName(qualifiedName, scope));
  }

  private static List<String> findGenericParameters(Collection<? extends PsiElement> declarations) {
    for (PsiElement declaration : declarations) {
      List<String> parameters = TypeScriptTypeParser.getTypeParameterNames(declaration);
      if (!parameters.isEmpty()) return parameters;
    }
    return null;
  }
}
