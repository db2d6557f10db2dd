// Stand-in for the host IDE's TextFieldWithHistory: an editable combo box whose list is the history.
package com.intellij.ui;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import java.util.ArrayList;
import java.util.List;

public class TextFieldWithHistory extends JComboBox<String> {
  public TextFieldWithHistory() {
    setEditable(true);
  }

  public JTextField getTextEditor() {
    return (JTextField)getEditor().getEditorComponent();
  }

  public String getText() {
    return getTextEditor().getText();
  }

  public void setText(String text) {
    getTextEditor().setText(text);
  }

  public List<String> getHistory() {
    List<String> history = new ArrayList<>();
    for (int i = 0; i < getItemCount(); i++) history.add(getItemAt(i));
    return history;
  }

  /** The items in order; the text stays as it is. */
  public void setHistory(List<String> history) {
    String text = getText();
    setModel(new DefaultComboBoxModel<>(history.toArray(new String[0])));
    setText(text);
  }

  public void addCurrentTextToHistory() {
    String text = getText();
    List<String> history = getHistory();
    if (!text.isEmpty() && !history.contains(text)) {
      history.add(0, text);
      setHistory(history);
    }
  }
}
