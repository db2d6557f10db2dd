// Stand-in for the JavaScript plug-in's ES6Class.
package com.intellij.lang.ecmascript6.psi;

import com.intellij.lang.javascript.psi.ecmal4.JSClass;

public interface ES6Class extends JSClass {
}
