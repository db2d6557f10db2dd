// Stand-in for the JavaScript plug-in's JSTypeSourceFactory.
package com.intellij.lang.javascript.psi.types;

import com.intellij.psi.PsiElement;

public class JSTypeSourceFactory {
  public static JSTypeSource createTypeSource(PsiElement source) {
    return createTypeSource(source, false);
  }

  public static JSTypeSource createTypeSource(PsiElement source, boolean explicitlyDeclared) {
    return new JSTypeSource(source, explicitlyDeclared);
  }
}
