// Stand-in for the JavaScript plug-in's JSX attribute PSI element.
package com.intellij.lang.javascript.psi.e4x.impl;

import com.intellij.psi.PsiElement;

public abstract class JSXmlAttributeImpl implements PsiElement {
}
