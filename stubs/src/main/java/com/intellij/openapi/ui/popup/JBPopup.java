// Stand-in for the host IDE's JBPopup: a chooser list; shown, it is kept until the user (the caller) takes it to choose
// an item.
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.editor.Editor;

import java.util.List;
import java.util.function.IntConsumer;

public class JBPopup {
  private static JBPopup ourShown;
  private final String myTitle;
  private final List<String> myItems;
  private final IntConsumer myChoice;

  public JBPopup(String title, List<String> items, IntConsumer choice) {
    myTitle = title;
    myItems = items;
    myChoice = choice;
  }

  public void showInBestPositionFor(Editor editor) {
    // Nothing is displayed; the popup is only stored for takeShown, where the platform shows it
    // near the editor's caret.
    ourShown = this;
  }

  /** The popup shown last, taken away, or null. */
  public static JBPopup takeShown() {
    JBPopup shown = ourShown;
    ourShown = null;
    return shown;
  }

  public String getTitle() {
    return myTitle;
  }

  public List<String> getItems() {
    return myItems;
  }

  /** What choosing the item (0-based) does. */
  public void choose(int index) {
    myChoice.accept(index);
  }
}
