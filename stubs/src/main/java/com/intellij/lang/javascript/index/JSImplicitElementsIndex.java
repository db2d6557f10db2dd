// Stand-in for the JavaScript plug-in's JSImplicitElementsIndex (no implicit elements are indexed here).
package com.intellij.lang.javascript.index;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public class JSImplicitElementsIndex {
  public interface JSElementProxy {
    OffsetBasedImplicitElement toOffsetBasedImplicitElement(PsiFile file);
  }

  public interface OffsetBasedImplicitElement {
    PsiElement getElementAtOffset();
  }
}
