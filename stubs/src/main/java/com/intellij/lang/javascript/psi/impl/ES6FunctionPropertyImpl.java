// Stand-in for the JavaScript plug-in's method written in an object literal: `name() {}`, `get name() {}`.
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6FunctionProperty;
import com.intellij.lang.javascript.psi.JSExpression;

public class ES6FunctionPropertyImpl extends JSFunctionImpl implements ES6FunctionProperty {
  public ES6FunctionPropertyImpl(ASTNode node) {
    super(node);
  }

  /** The method is the value itself: it has no value expression. */
  @Override
  public JSExpression getValue() {
    return null;
  }
}
