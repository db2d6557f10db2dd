// Stand-in for the JavaScript plug-in's TypeScriptModule: a namespace or module declaration.
package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSElement;

public interface TypeScriptModule extends JSElement {
}
