// Stand-in for the JavaScript plug-in's JSAttributeListOwner: a declaration that may have modifiers.
package com.intellij.lang.javascript.psi.ecmal4;

import com.intellij.lang.javascript.psi.JSElement;

public interface JSAttributeListOwner extends JSElement {
  /** The modifiers, or null when none are written. */
  JSAttributeList getAttributeList();
}
