// Stand-in for the JavaScript plug-in's ES6 class: `class Name extends Base { members }`, its members the functions
// (methods, accessors, the constructor) and fields standing in its body.
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6Class;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.util.PsiTreeUtil;

public class ES6ClassImpl extends JSElementImpl implements ES6Class {
  public ES6ClassImpl(ASTNode node) {
    super(node);
  }

  /** A member goes on a line of its own, indented under the class, as the host's formatter puts it. */
  @Override
  public PsiElement addBefore(PsiElement element, PsiElement anchor) {
    PsiElement added = super.addBefore(element, anchor);
    if (!(added instanceof JSElement)) return added;
    String lineBreak = "\n" + indentAt(this);
    if (added.getPrevSibling() instanceof PsiWhiteSpace) added.getPrevSibling().delete();
    // Indents by a fixed two spaces past the class's own indent, where the plug-in formats by the
    // code style settings.
    JSChangeUtil.addWs(getNode(), added.getNode(), lineBreak + "  ");
    if (added.getNextSibling() == getLastChild()) JSChangeUtil.addWs(getNode(), getLastChild().getNode(), lineBreak);
    return added;
  }

  @Override
  public JSFunction[] getFunctions() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, JSFunction.class).toArray(new JSFunction[0]);
  }

  @Override
  public JSVariable[] getFields() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, JSVariable.class).toArray(JSVariable.EMPTY_ARRAY);
  }

  @Override
  public JSFunction getConstructor() {
    for (JSFunction function : getFunctions()) {
      if (function.isConstructor()) return function;
    }
    return null;
  }

  /** The first function of the name; a getter and a setter share one. */
  @Override
  public JSFunction findFunctionByName(String name) {
    for (JSFunction function : getFunctions()) {
      if (name.equals(function.getName())) return function;
    }
    return null;
  }

  @Override
  public JSVariable findFieldByName(String name) {
    for (JSVariable field : getFields()) {
      if (name.equals(field.getName())) return field;
    }
    return null;
  }
}
