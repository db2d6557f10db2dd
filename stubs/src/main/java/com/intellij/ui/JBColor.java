// Stand-in for the host IDE's JBColor: a colour (the dark-theme variant is not kept).
package com.intellij.ui;

import java.awt.Color;

public class JBColor extends Color {
  public static final JBColor RED = new JBColor(Color.RED, Color.RED);

  public JBColor(Color regular, Color dark) {
    super(regular.getRGB(), true);
  }
}
