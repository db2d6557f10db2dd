// Stand-in for the JavaScript plug-in's JSDocTagValue: the value of a JSDoc tag (JSDoc is not parsed into elements here).
package com.intellij.lang.javascript.psi.jsdoc;

import com.intellij.psi.PsiElement;

public interface JSDocTagValue extends PsiElement {
}
