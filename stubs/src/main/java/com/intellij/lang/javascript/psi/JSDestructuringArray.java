// Stand-in for the JavaScript plug-in's JSDestructuringArray.
package com.intellij.lang.javascript.psi;

public interface JSDestructuringArray extends JSElement {
}
