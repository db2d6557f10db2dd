// Stand-in for the JavaScript plug-in's JSAttributeListImpl.
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;

public class JSAttributeListImpl extends JSElementImpl implements JSAttributeList {
  public JSAttributeListImpl(ASTNode node) {
    super(node);
  }
}
