// Stand-in for the JavaScript plug-in's ES6FromClause: `from "module"`.
package com.intellij.lang.ecmascript6.psi;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.psi.PsiElement;

import java.util.Collection;

public interface ES6FromClause extends JSElement {
  /** The module name, unquoted. */
  String getReferenceText();

  /** The files the module name resolves to. */
  Collection<PsiElement> resolveReferencedElements();
}
