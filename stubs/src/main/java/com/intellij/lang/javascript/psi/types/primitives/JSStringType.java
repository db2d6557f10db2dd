// Stand-in for the JavaScript plug-in's JSStringType: the string type.
package com.intellij.lang.javascript.psi.types.primitives;

import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSNamedType;
import com.intellij.lang.javascript.psi.types.JSTypeSource;

public class JSStringType extends JSNamedType implements JSPrimitiveType {
  /**
   * isPrimitive is ignored here, so the text is always string, unlike the plug-in, where false
   * gives String.
   */
  public JSStringType(boolean isPrimitive, JSTypeSource source, JSContext context) {
    super("string", source, context);
  }
}
