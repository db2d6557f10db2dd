// Stand-in for the JavaScript plug-in's JSPrimitiveType: string, number, boolean and the like.
package com.intellij.lang.javascript.psi.types.primitives;

import com.intellij.lang.javascript.psi.JSType;

public interface JSPrimitiveType extends JSType {
}
