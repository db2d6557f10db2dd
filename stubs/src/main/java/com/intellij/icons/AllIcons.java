// Stand-in for the host IDE's AllIcons: no icons are drawn here, so each is empty.
package com.intellij.icons;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class AllIcons {
  public static class Javaee {
    public static final Icon UpdateRunningApplication = new ImageIcon();
  }
}
