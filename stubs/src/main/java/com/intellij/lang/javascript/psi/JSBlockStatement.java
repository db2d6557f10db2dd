// Stand-in for the JavaScript plug-in's JSBlockStatement.
package com.intellij.lang.javascript.psi;

public interface JSBlockStatement extends JSStatement {
}
