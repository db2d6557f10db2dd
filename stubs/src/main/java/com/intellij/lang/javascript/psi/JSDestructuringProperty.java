// Stand-in for the JavaScript plug-in's JSDestructuringProperty PSI element.
package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;

public interface JSDestructuringProperty extends PsiElement {
}
