// Stand-in for the JavaScript plug-in's JSType: a type of the type evaluator, from a source, with its text.
package com.intellij.lang.javascript.psi;

import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.util.ProcessingContext;

public interface JSType {
  enum TypeTextFormat { PRESENTABLE, SERIALIZED, CODE }

  JSTypeSource getSource();

  String getTypeText(TypeTextFormat format);

  default String getTypeText() {
    return getTypeText(TypeTextFormat.PRESENTABLE);
  }

  default String getResolvedTypeText() {
    return getTypeText();
  }

  /** Whether a value of the type can be assigned to this one; the context records generic arguments met. */
  boolean isDirectlyAssignableType(JSType type, ProcessingContext context);

  boolean isEquivalentTo(JSType type, ProcessingContext context);

  /** The type a deferred type (typeof an expression) stands for. */
  default JSType substitute() {
    return this;
  }
}
