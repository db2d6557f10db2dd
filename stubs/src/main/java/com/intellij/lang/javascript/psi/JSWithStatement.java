// Stand-in for the JavaScript plug-in's JSWithStatement.
package com.intellij.lang.javascript.psi;

public interface JSWithStatement extends JSStatement {
}
