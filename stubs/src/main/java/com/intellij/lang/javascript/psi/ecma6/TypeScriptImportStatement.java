// Stand-in for the JavaScript plug-in's TypeScriptImportStatement: `import x = require("m");` or `import x = A.B;`.
package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSStatement;

public interface TypeScriptImportStatement extends JSStatement {
}
