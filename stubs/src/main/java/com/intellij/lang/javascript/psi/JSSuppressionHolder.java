// Stand-in for the JavaScript plug-in's JSSuppressionHolder.
package com.intellij.lang.javascript.psi;

public interface JSSuppressionHolder extends JSElement {
}
