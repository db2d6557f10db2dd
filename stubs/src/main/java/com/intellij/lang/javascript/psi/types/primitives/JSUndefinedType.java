// Stand-in for the JavaScript plug-in's JSUndefinedType: the undefined type.
package com.intellij.lang.javascript.psi.types.primitives;

import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSNamedType;
import com.intellij.lang.javascript.psi.types.JSTypeSource;

public class JSUndefinedType extends JSNamedType implements JSPrimitiveType {
  public JSUndefinedType(JSTypeSource source) {
    super("undefined", source, JSContext.INSTANCE);
  }
}
