// Stand-in for the JavaScript plug-in's JSExecutionScope: a function or a file.
package com.intellij.lang.javascript.psi;

public interface JSExecutionScope extends JSElement {
}
