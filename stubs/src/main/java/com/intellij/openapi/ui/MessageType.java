// Stand-in for the host IDE's MessageType: info, warning or error, with an icon and a popup colour.
package com.intellij.openapi.ui;

import javax.swing.Icon;
import javax.swing.UIManager;
import java.awt.Color;

public class MessageType {
  public static final MessageType INFO = new MessageType("OptionPane.informationIcon", new Color(0xbaeeba));
  public static final MessageType WARNING = new MessageType("OptionPane.warningIcon", new Color(0xf9f7b5));
  public static final MessageType ERROR = new MessageType("OptionPane.errorIcon", new Color(0xffcccc));
  private final String myIconKey;
  private final Color myPopupBackground;

  private MessageType(String iconKey, Color popupBackground) {
    myIconKey = iconKey;
    myPopupBackground = popupBackground;
  }

  public Icon getDefaultIcon() {
    // This is Swing's option pane icon, not one from the platform's own icon set.
    return UIManager.getIcon(myIconKey);
  }

  public Color getPopupBackground() {
    return myPopupBackground;
  }
}
