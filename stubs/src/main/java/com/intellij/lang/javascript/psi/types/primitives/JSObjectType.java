// Stand-in for the JavaScript plug-in's JSObjectType: the Object type.
package com.intellij.lang.javascript.psi.types.primitives;

import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSNamedType;
import com.intellij.lang.javascript.psi.types.JSTypeSource;

public class JSObjectType extends JSNamedType {
  public JSObjectType(boolean isPrimitive, JSTypeSource source, JSContext context) {
    super("Object", source, context);
  }
}
