// Stand-in for the JavaScript plug-in's JSLookupUtilImpl (only the members the parts call).
package com.intellij.lang.javascript.completion;

import com.intellij.util.ui.EmptyIcon;

import javax.swing.Icon;

public class JSLookupUtilImpl {
  public static Icon getEmptyIcon() {
    return EmptyIcon.ICON_16;
  }
}
