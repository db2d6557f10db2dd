// Stand-in for the JavaScript plug-in's JSParameterList.
package com.intellij.lang.javascript.psi;

public interface JSParameterList extends JSElement {
  JSParameter[] getParameters();

  JSParameter[] getParameterVariables();
}
