// Stand-in for the host IDE's ElementBase (only the row icon helper).
package com.intellij.psi.impl;

import javax.swing.Icon;
import java.awt.Component;
import java.awt.Graphics;

public class ElementBase {
  /** The two icons side by side. */
  public static Icon buildRowIcon(Icon first, Icon second) {
    return new Icon() {
      @Override
      public void paintIcon(Component c, Graphics g, int x, int y) {
        first.paintIcon(c, g, x, y);
        second.paintIcon(c, g, x + first.getIconWidth(), y);
      }

      @Override
      public int getIconWidth() {
        return first.getIconWidth() + second.getIconWidth();
      }

      @Override
      public int getIconHeight() {
        return Math.max(first.getIconHeight(), second.getIconHeight());
      }
    };
  }
}
