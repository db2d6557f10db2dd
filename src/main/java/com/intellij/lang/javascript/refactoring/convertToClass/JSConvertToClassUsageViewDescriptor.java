/*
 * Describes the usage view for converting a function into a class: the single function is the only
 * element, shown under a fixed header.
 */
package com.intellij.lang.javascript.refactoring.convertToClass;

import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.psi.PsiElement;
import com.intellij.usageView.UsageViewDescriptor;

/**
 * The usage view of the conversion of a function to a class: the function is the element processed.
 */
public class JSConvertToClassUsageViewDescriptor implements UsageViewDescriptor {
  private final JSFunction myFunction;

  public JSConvertToClassUsageViewDescriptor(JSFunction function) {
    myFunction = function;
  }

  @Override
  public PsiElement[] getElements() {
    // A new one-element array on every call.
    return new PsiElement[]{myFunction};
  }

  @Override
  public String getProcessedElementsHeader() {
    return "Function to be converted to class";
  }
}
