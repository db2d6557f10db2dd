// Stand-in for the JavaScript plug-in's JSField: a field declared in a class.
package com.intellij.lang.javascript.psi;

public interface JSField extends JSVariable {
}
