// Stand-in for the JavaScript plug-in's ES6ImportSpecifier: one name in the braces of an import.
package com.intellij.lang.ecmascript6.psi;

import com.intellij.lang.javascript.psi.JSElement;

public interface ES6ImportSpecifier extends JSElement {
}
