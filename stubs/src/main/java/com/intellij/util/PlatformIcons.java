// Stand-in for the host IDE's PlatformIcons: blank icons.
package com.intellij.util;

import com.intellij.util.ui.EmptyIcon;

import javax.swing.Icon;

public interface PlatformIcons {
  /**
   * Every icon here is the same blank one, unlike the IDE's distinct images.
   */
  Icon PRIVATE_ICON = EmptyIcon.ICON_16;
  Icon PROTECTED_ICON = EmptyIcon.ICON_16;
  Icon PUBLIC_ICON = EmptyIcon.ICON_16;
  Icon FUNCTION_ICON = EmptyIcon.ICON_16;
  Icon METHOD_ICON = EmptyIcon.ICON_16;
  Icon FIELD_ICON = EmptyIcon.ICON_16;
  Icon VARIABLE_ICON = EmptyIcon.ICON_16;
}
