// Stand-in for the JavaScript plug-in's JSStatement.
package com.intellij.lang.javascript.psi;

public interface JSStatement extends JSSourceElement {
}
