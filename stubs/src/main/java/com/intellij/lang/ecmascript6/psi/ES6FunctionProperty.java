// Stand-in for the JavaScript plug-in's ES6FunctionProperty: a method written in an object literal.
package com.intellij.lang.ecmascript6.psi;

import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSProperty;

public interface ES6FunctionProperty extends JSProperty, JSFunction {
}
