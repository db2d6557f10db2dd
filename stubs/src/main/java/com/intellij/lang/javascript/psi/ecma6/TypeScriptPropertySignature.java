// Stand-in for the JavaScript plug-in's TypeScriptPropertySignature: `name: Type` in an interface or a type literal.
package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSVariable;

public interface TypeScriptPropertySignature extends JSVariable {
}
