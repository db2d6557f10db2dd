// Stand-in for the JavaScript plug-in's FrameworkIndexingHandler: framework extensions of indexing and typing (no frameworks are loaded here).
package com.intellij.lang.javascript.index;

import com.intellij.lang.javascript.psi.resolve.BaseJSSymbolProcessor;
import com.intellij.lang.javascript.psi.resolve.JSTypeEvaluator;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;

public abstract class FrameworkIndexingHandler {
  public static final ExtensionPointName<FrameworkIndexingHandler> EP_NAME = ExtensionPointName.create("JavaScript.frameworkIndexingHandler");

  public boolean addTypeFromResolveResult(JSTypeEvaluator evaluator, PsiElement result, boolean hasSomeType) {
    return false;
  }

  public void addContextType(BaseJSSymbolProcessor.TypeInfo info, PsiElement context) {
  }
}
