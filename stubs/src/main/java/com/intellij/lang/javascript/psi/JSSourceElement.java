// Stand-in for the JavaScript plug-in's JSSourceElement: a statement or declaration.
package com.intellij.lang.javascript.psi;

public interface JSSourceElement extends JSElement {
}
