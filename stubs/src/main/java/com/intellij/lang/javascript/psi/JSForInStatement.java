// Stand-in for the JavaScript plug-in's JSForInStatement: for-in and for-of.
package com.intellij.lang.javascript.psi;

public interface JSForInStatement extends JSStatement {
}
