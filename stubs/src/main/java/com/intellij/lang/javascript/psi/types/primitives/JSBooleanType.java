// Stand-in for the JavaScript plug-in's JSBooleanType: the boolean type.
package com.intellij.lang.javascript.psi.types.primitives;

import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSNamedType;
import com.intellij.lang.javascript.psi.types.JSTypeSource;

public class JSBooleanType extends JSNamedType implements JSPrimitiveType {
  /**
   * isPrimitive is ignored here, so the text is always boolean, unlike the plug-in, where false
   * gives Boolean.
   */
  public JSBooleanType(boolean isPrimitive, JSTypeSource source, JSContext context) {
    super("boolean", source, context);
  }
}
