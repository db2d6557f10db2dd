// Stand-in for the host IDE's JBRadioButton: an ESC character in the text marks the mnemonic letter after it.
package com.intellij.ui.components;

import javax.swing.JRadioButton;

public class JBRadioButton extends JRadioButton {
  public JBRadioButton(String text) {
    super(text.replace("\u001b", ""));
    int index = text.indexOf('\u001b');
    if (index >= 0 && index + 1 < text.length()) setMnemonic(text.charAt(index + 1));
  }
}
