// Stand-in for the JavaScript plug-in's TypeScriptQualifiedItemProcessor: hands the sink the declarations whose qualified
// name is the one sought.
package com.intellij.lang.javascript.ecmascript6;

import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.resolve.ResolveResultSink;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;

public class TypeScriptQualifiedItemProcessor<T extends ResolveResultSink> implements PsiScopeProcessor {
  private final T mySink;

  public TypeScriptQualifiedItemProcessor(T sink, PsiElement place) {
    mySink = sink;
  }

  @Override
  public boolean execute(PsiElement element, ResolveState state) {
    if (element instanceof JSQualifiedNamedElement && mySink.getName().equals(((JSQualifiedNamedElement)element).getQualifiedName())) {
      mySink.addResult(element);
    }
    return true;
  }
}
