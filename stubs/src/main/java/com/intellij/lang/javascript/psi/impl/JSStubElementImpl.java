// Stand-in for the JavaScript plug-in's JSStubElementImpl (only the icon helper the parts call): flag overlays are not drawn.
package com.intellij.lang.javascript.psi.impl;

import javax.swing.Icon;

public class JSStubElementImpl {
  public static Icon blendFlags(Icon icon, boolean isStatic, boolean isReadonly) {
    return icon;
  }
}
