// Stand-in for the host IDE's TextFieldWithHistoryWithBrowseButton: a history field with a "..." button beside it.
package com.intellij.ui;

import javax.swing.JButton;
import javax.swing.JPanel;
import java.awt.BorderLayout;
import java.awt.event.ActionListener;

public class TextFieldWithHistoryWithBrowseButton extends JPanel {
  private final TextFieldWithHistory myField = new TextFieldWithHistory();
  /**
   * This stub uses a plain JButton labelled "...", while the host shows a small fixed-size button
   * with a browse icon.
   */
  private final JButton myButton = new JButton("...");

  public TextFieldWithHistoryWithBrowseButton() {
    super(new BorderLayout(2, 0));
    add(myField, BorderLayout.CENTER);
    add(myButton, BorderLayout.EAST);
  }

  public TextFieldWithHistory getChildComponent() {
    return myField;
  }

  public String getText() {
    return myField.getText();
  }

  public void addActionListener(ActionListener listener) {
    myButton.addActionListener(listener);
  }
}
