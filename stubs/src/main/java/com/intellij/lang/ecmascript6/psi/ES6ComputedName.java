// Stand-in for the JavaScript plug-in's ES6ComputedName: [expr] as a member name.
package com.intellij.lang.ecmascript6.psi;

import com.intellij.lang.javascript.psi.JSElement;

public interface ES6ComputedName extends JSElement {
}
