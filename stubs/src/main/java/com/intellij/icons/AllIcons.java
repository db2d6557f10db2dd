// Stand-in for the host IDE's icon set: blank icons.
package com.intellij.icons;

import com.intellij.util.ui.EmptyIcon;

import javax.swing.Icon;

public class AllIcons {
  public static class Javaee {
    public static final Icon UpdateRunningApplication = EmptyIcon.ICON_16;
  }

  public static class General {
    public static final Icon BalloonWarning = EmptyIcon.ICON_16;
  }

  public static class Ide {
    public static final Icon Readonly = EmptyIcon.ICON_16;
    public static final Icon Readwrite = EmptyIcon.ICON_16;
  }
}
