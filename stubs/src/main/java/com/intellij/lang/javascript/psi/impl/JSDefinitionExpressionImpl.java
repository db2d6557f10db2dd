// Stand-in for the JavaScript plug-in's JSDefinitionExpressionImpl.
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.index.JSSymbolUtil;
import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.types.JSContext;

public class JSDefinitionExpressionImpl extends JSExpressionImpl implements JSDefinitionExpression {
  public JSDefinitionExpressionImpl(ASTNode node) {
    super(node);
  }

  @Override
  public JSExpression getExpression() {
    return findExpression();
  }

  @Override
  public JSExpression getInitializer() {
    return getParent() instanceof JSAssignmentExpression ? ((JSAssignmentExpression)getParent()).getROperand() : null;
  }

  /** The name the target sets: run for `Foo.prototype.run = ...`. */
  @Override
  public String getName() {
    return getExpression() instanceof JSReferenceExpression ? ((JSReferenceExpression)getExpression()).getReferenceName() : null;
  }

  /** What the target's qualifier names, less a last prototype: Foo for `Foo.prototype.run` and for `Foo.count`. */
  @Override
  public JSQualifiedName getNamespace() {
    JSQualifiedName qualifier = getQualifierName();
    return qualifier != null && "prototype".equals(qualifier.getName()) ? qualifier.getParent() : qualifier;
  }

  /** A member of a prototype is an instance member, one of any other qualifier a static member. */
  @Override
  public JSContext getJSContext() {
    JSQualifiedName qualifier = getQualifierName();
    return qualifier == null ? JSContext.UNKNOWN : "prototype".equals(qualifier.getName()) ? JSContext.INSTANCE : JSContext.STATIC;
  }

  private JSQualifiedName getQualifierName() {
    JSExpression qualifier = getExpression() instanceof JSReferenceExpression ? ((JSReferenceExpression)getExpression()).getQualifier() : null;
    return qualifier instanceof JSReferenceExpression ? JSSymbolUtil.getAccurateReferenceName((JSReferenceExpression)qualifier) : null;
  }
}
