// Stand-in for the JavaScript plug-in's TypeScriptNewExpression: new with type arguments.
package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSNewExpression;

public interface TypeScriptNewExpression extends JSNewExpression {
  TypeScriptTypeArgumentList getTypeArguments();
}
