// Stand-in for the JavaScript plug-in's JSTypeSource: the element a type comes from, and whether it was written
// (declared) or guessed.
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public class JSTypeSource {
  public enum SourceLanguage { JS, TS }

  public static final JSTypeSource EMPTY = new JSTypeSource(null, false);
  public static final JSTypeSource EXPLICITLY_DECLARED = new JSTypeSource(null, true);
  private final PsiElement mySource;
  private final boolean myExplicitlyDeclared;

  public JSTypeSource(PsiElement source, boolean explicitlyDeclared) {
    mySource = source;
    myExplicitlyDeclared = explicitlyDeclared;
  }

  public PsiElement getSourceElement() {
    return mySource;
  }

  public boolean isExplicitlyDeclared() {
    return myExplicitlyDeclared;
  }

  public PsiFile getScope() {
    return mySource == null ? null : mySource.getContainingFile();
  }

  public SourceLanguage getLanguage() {
    return isTypeScript() ? SourceLanguage.TS : SourceLanguage.JS;
  }

  public boolean isTypeScript() {
    PsiFile file = getScope();
    return file != null && file.getLanguage() == JavaScriptSupportLoader.TYPESCRIPT;
  }
}
