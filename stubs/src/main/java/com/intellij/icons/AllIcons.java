// Stand-in for the host IDE's icon set: small painted marks in place of the image files.
package com.intellij.icons;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

public class AllIcons {
  public static class General {
    public static final Icon BalloonWarning = new Mark(new Color(0xE0A000));
  }

  public static class Ide {
    public static final Icon Readonly = new Mark(Color.GRAY);
    public static final Icon Readwrite = new Mark(new Color(0x3C8C3C));
  }

  private static class Mark implements Icon {
    private final Color myColor;

    Mark(Color color) {
      myColor = color;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
      g.setColor(myColor);
      g.fillOval(x + 2, y + 2, 12, 12);
    }

    @Override
    public int getIconWidth() {
      return 16;
    }

    @Override
    public int getIconHeight() {
      return 16;
    }
  }
}
