// Stand-in for the JavaScript plug-in's JSUintType: the uint type.
package com.intellij.lang.javascript.psi.types.primitives;

import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSNamedType;
import com.intellij.lang.javascript.psi.types.JSTypeSource;

public class JSUintType extends JSNamedType implements JSPrimitiveType {
  public JSUintType(boolean isPrimitive, JSTypeSource source, JSContext context) {
    super("uint", source, context);
  }
}
