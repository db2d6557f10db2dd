// Stand-in for the JavaScript plug-in's JSExportAssignment: `export default x;` or `export = x;`.
package com.intellij.lang.ecmascript6.psi;

import com.intellij.lang.javascript.psi.JSStatement;

public interface JSExportAssignment extends JSStatement {
  /** The name exported when the value is a plain name, else null. */
  String getInitializerReference();
}
