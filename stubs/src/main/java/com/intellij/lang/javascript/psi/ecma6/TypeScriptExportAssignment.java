// Stand-in for the JavaScript plug-in's TypeScriptExportAssignment: `export = x;`.
package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.ecmascript6.psi.JSExportAssignment;

public interface TypeScriptExportAssignment extends JSExportAssignment {
}
