// Stand-in for the JavaScript plug-in's JSForInStatement: for-in and for-of.
package com.intellij.lang.javascript.psi;

import com.intellij.lang.javascript.psi.impl.JSKinds;
import com.intellij.psi.util.PsiTreeUtil;
import java.util.List;

public interface JSForInStatement extends JSStatement {

  /** The var statement of the header, if the loop declares its variable. */
  default JSVarStatement getDeclarationStatement() {
    return PsiTreeUtil.getChildOfType(this, JSVarStatement.class);
  }

  /** The loop variable when it is not declared in the header. */
  default JSExpression getVariableExpression() {
    return getDeclarationStatement() == null ? PsiTreeUtil.getChildOfType(this, JSExpression.class) : null;
  }

  default JSExpression getCollectionExpression() {
    List<JSExpression> expressions = PsiTreeUtil.getChildrenOfTypeAsList(this, JSExpression.class);
    return expressions.isEmpty() ? null : expressions.get(expressions.size() - 1);
  }

  /** for-of: the values, not the keys. */
  default boolean isForEach() {
    return getNode().findChildByType(JSKinds.kind("OfKeyword")) != null;
  }
}
