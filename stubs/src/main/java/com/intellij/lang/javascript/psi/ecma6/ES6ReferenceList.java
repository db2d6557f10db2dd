// Stand-in for the JavaScript plug-in's ES6ReferenceList: the extends or implements clause of a class.
package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpression;

public interface ES6ReferenceList extends JSElement {
  enum Errors { NO_ERROR, UNRESOLVED }

  /** The names listed, as written. */
  String[] getReferenceTexts();

  JSExpression[] getExpressions();
}
