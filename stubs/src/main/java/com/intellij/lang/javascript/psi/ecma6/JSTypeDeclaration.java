// Stand-in for the JavaScript plug-in's JSTypeDeclaration: a type written in TypeScript.
package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSElement;

public interface JSTypeDeclaration extends JSElement {
}
