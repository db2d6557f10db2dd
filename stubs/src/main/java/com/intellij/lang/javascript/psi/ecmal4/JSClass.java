// Stand-in for the JavaScript plug-in's JSClass.
package com.intellij.lang.javascript.psi.ecmal4;

import com.intellij.lang.javascript.psi.JSNamedElement;

public interface JSClass extends JSNamedElement {
}
