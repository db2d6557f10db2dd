// Stand-in for the JavaScript plug-in's JSAnyType: any value.
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;

public class JSAnyType extends JSTypeBaseImpl {
  public JSAnyType(JSTypeSource source) {
    super(source);
  }

  public static JSAnyType get(PsiElement source, boolean explicitlyDeclared) {
    return new JSAnyType(JSTypeSourceFactory.createTypeSource(source, explicitlyDeclared));
  }

  @Override
  public JSType copyWithSource(JSTypeSource source) {
    return new JSAnyType(source);
  }

  @Override
  public boolean isDirectlyAssignableType(JSType type, ProcessingContext context) {
    return true;
  }

  @Override
  public String getTypeText(TypeTextFormat format) {
    return "any";
  }
}
