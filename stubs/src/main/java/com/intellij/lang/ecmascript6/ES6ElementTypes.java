// Stand-in for the JavaScript plug-in's ES6ElementTypes.
package com.intellij.lang.ecmascript6;

import com.intellij.lang.javascript.psi.impl.JSKinds;
import com.intellij.psi.tree.IElementType;

public interface ES6ElementTypes {
  IElementType COMPUTED_NAME = JSKinds.kind("ComputedPropertyName");
}
