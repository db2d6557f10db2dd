// Stand-in for the JavaScript plug-in's JSNumberType: the number type.
package com.intellij.lang.javascript.psi.types.primitives;

import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSNamedType;
import com.intellij.lang.javascript.psi.types.JSTypeSource;

public class JSNumberType extends JSNamedType implements JSPrimitiveType {
  /**
   * isPrimitive is ignored here, so the text is always number, unlike the plug-in, where false
   * gives Number.
   */
  public JSNumberType(boolean isPrimitive, JSTypeSource source, JSContext context) {
    super("number", source, context);
  }
}
