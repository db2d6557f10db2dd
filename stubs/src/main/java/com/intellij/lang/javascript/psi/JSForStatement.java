// Stand-in for the JavaScript plug-in's JSForStatement.
package com.intellij.lang.javascript.psi;

public interface JSForStatement extends JSStatement {
}
