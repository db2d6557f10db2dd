// Stand-in for the JavaScript plug-in's JSParameter.
package com.intellij.lang.javascript.psi;

public interface JSParameter extends JSVariable {
}
