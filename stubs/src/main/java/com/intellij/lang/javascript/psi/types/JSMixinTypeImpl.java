// Stand-in for the JavaScript plug-in's JSMixinTypeImpl: a type with another mixed into it (no dialect here makes one).
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;

public abstract class JSMixinTypeImpl implements JSType {
  public abstract JSType getBaseType();

  public abstract JSType getMixedType();
}
