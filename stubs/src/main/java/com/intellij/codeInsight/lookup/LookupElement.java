// Stand-in for the host IDE's LookupElement.
package com.intellij.codeInsight.lookup;

import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.psi.PsiElement;

public abstract class LookupElement extends UserDataHolderBase {
  public abstract String getLookupString();

  public Object getObject() {
    return this;
  }

  public PsiElement getPsiElement() {
    Object object = getObject();
    // Any other object gives null; the IDE also unwraps pointers and resolve results.
    return object instanceof PsiElement ? (PsiElement)object : null;
  }

  public void renderElement(LookupElementPresentation presentation) {
    presentation.setItemText(getLookupString());
  }

  public void handleInsert(InsertionContext context) {
  }

  @Override
  public String toString() {
    return getLookupString();
  }
}
