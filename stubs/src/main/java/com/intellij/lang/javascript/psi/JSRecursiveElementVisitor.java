// Stand-in for the JavaScript plug-in's JSRecursiveElementVisitor: visits the whole subtree.
package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;

public class JSRecursiveElementVisitor extends JSElementVisitor {
  @Override
  public void visitElement(PsiElement element) {
    element.acceptChildren(this);
  }
}
