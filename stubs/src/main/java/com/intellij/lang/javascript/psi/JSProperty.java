// Stand-in for the JavaScript plug-in's JSProperty PSI element.
package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;

public interface JSProperty extends PsiElement {
}
