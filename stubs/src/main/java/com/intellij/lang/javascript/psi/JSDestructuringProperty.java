// Stand-in for the JavaScript plug-in's JSDestructuringProperty PSI element.
package com.intellij.lang.javascript.psi;

public interface JSDestructuringProperty extends JSElement {
}
