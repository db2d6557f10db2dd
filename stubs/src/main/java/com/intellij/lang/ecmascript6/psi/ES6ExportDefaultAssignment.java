// Stand-in for the JavaScript plug-in's ES6ExportDefaultAssignment: export default ...
package com.intellij.lang.ecmascript6.psi;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpression;

public interface ES6ExportDefaultAssignment extends JSElement {
  /** The name exported, for `export default name`. */
  String getInitializerReference();

  JSExpression getStubSafeExpression();
}
