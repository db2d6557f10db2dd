// Stand-in for the JavaScript plug-in's JSDestructuringArrayImpl.
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSDestructuringArray;

public class JSDestructuringArrayImpl extends JSElementImpl implements JSDestructuringArray {
  public JSDestructuringArrayImpl(ASTNode node) {
    super(node);
  }
}
