// Stand-in for the JavaScript plug-in's JSNamespaceEvaluationResult: a namespace found for an element, with the element it came from.
package com.intellij.lang.javascript.index;

import com.intellij.lang.javascript.psi.JSNamespaceImpl;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSNamedType;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.psi.PsiElement;

public class JSNamespaceEvaluationResult extends JSNamespaceImpl {
  private final PsiElement mySource;

  public JSNamespaceEvaluationResult(JSQualifiedName name, JSContext context, boolean explicitlyDeclared, PsiElement source) {
    super(name, context, explicitlyDeclared);
    mySource = source;
  }

  public PsiElement getSource() {
    return mySource;
  }

  public JSNamespaceEvaluationResult withExplicitlyDeclared(boolean explicitlyDeclared) {
    return new JSNamespaceEvaluationResult(getQualifiedName(), getJSContext(), explicitlyDeclared, mySource);
  }

  public JSType toType(PsiElement place) {
    return JSNamedType.createType(getQualifiedName().getQualifiedName(), JSTypeSourceFactory.createTypeSource(place, isExplicitlyDeclared()), getJSContext());
  }
}
