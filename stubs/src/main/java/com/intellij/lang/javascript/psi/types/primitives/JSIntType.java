// Stand-in for the JavaScript plug-in's JSIntType: the int type.
package com.intellij.lang.javascript.psi.types.primitives;

import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSNamedType;
import com.intellij.lang.javascript.psi.types.JSTypeSource;

public class JSIntType extends JSNamedType implements JSPrimitiveType {
  public JSIntType(boolean isPrimitive, JSTypeSource source, JSContext context) {
    super("int", source, context);
  }
}
