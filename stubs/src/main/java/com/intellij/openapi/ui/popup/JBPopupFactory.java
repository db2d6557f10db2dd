// Stand-in for the host IDE's JBPopupFactory (only the balloon builder).
package com.intellij.openapi.ui.popup;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.event.HyperlinkListener;
import java.awt.Color;

public class JBPopupFactory {
  private static final JBPopupFactory INSTANCE = new JBPopupFactory();

  public static JBPopupFactory getInstance() {
    return INSTANCE;
  }

  public BalloonBuilder createHtmlTextBalloonBuilder(String htmlContent, Icon icon, Color fillColor, HyperlinkListener listener) {
    // The listener is ignored; the platform calls it on link clicks.
    JLabel label = new JLabel("<html>" + htmlContent + "</html>", icon, JLabel.LEFT);
    label.setOpaque(true);
    label.setBackground(fillColor);
    label.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
    return new BalloonBuilder(label);
  }
}
