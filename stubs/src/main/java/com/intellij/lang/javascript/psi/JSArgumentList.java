// Stand-in for the JavaScript plug-in's JSArgumentList.
package com.intellij.lang.javascript.psi;

public interface JSArgumentList extends JSElement {
  JSExpression[] getArguments();
}
