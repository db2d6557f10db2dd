// Stand-in for the JavaScript plug-in's JSAttributeList: the modifiers written before a declaration (export, default, ...).
package com.intellij.lang.javascript.psi.ecmal4;

import com.intellij.lang.javascript.psi.JSElement;

public interface JSAttributeList extends JSElement {
}
