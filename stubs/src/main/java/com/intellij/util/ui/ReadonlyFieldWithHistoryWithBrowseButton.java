// Stand-in for the host IDE's ReadonlyFieldWithHistoryWithBrowseButton: a value chosen from a history list or by the "..." action.
package com.intellij.util.ui;

import com.intellij.ui.TextFieldWithHistory;
import com.intellij.ui.TextFieldWithHistoryWithBrowseButton;
import com.intellij.util.NotNullProducer;
import com.intellij.util.containers.Convertor;

import javax.swing.JComponent;
import javax.swing.ListCellRenderer;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.function.BiFunction;

public abstract class ReadonlyFieldWithHistoryWithBrowseButton {
  public abstract JComponent getComponent();

  public abstract void set(String text);

  public abstract String get();

  public abstract void addListener(Runnable listener);

  public abstract void setPreferredWidthToFitText();

  public static class Builder {
    private BiFunction<ActionEvent, String, String> myActionListener;
    private NotNullProducer<List<String>> myHistoryProvider;
    private Convertor<TextFieldWithHistory, ListCellRenderer> myRenderer;

    /** The "..." action: gets the current value, returns the new one or null to keep it. */
    public Builder withActionListener(BiFunction<ActionEvent, String, String> actionListener) {
      myActionListener = actionListener;
      return this;
    }

    public Builder withHistoryProvider(NotNullProducer<List<String>> historyProvider) {
      myHistoryProvider = historyProvider;
      return this;
    }

    public Builder withRenderer(Convertor<TextFieldWithHistory, ListCellRenderer> renderer) {
      myRenderer = renderer;
      return this;
    }

    @SuppressWarnings("unchecked")
    public ReadonlyFieldWithHistoryWithBrowseButton build() {
      TextFieldWithHistoryWithBrowseButton field = new TextFieldWithHistoryWithBrowseButton();
      TextFieldWithHistory history = field.getChildComponent();
      history.setEditable(false);
      if (myHistoryProvider != null) SwingHelper.addHistoryOnExpansion(history, myHistoryProvider);
      if (myRenderer != null) history.setRenderer(myRenderer.convert(history));
      ReadonlyFieldWithHistoryWithBrowseButton result = new ReadonlyFieldWithHistoryWithBrowseButton() {
        @Override
        public JComponent getComponent() {
          return field;
        }

        @Override
        public void set(String text) {
          history.setSelectedItem(text);
        }

        @Override
        public String get() {
          Object selected = history.getSelectedItem();
          return selected == null ? "" : selected.toString();
        }

        @Override
        public void addListener(Runnable listener) {
          history.addActionListener(e -> listener.run());
        }

        @Override
        public void setPreferredWidthToFitText() {
          SwingHelper.setPreferredWidthToFitText(field);
        }
      };
      if (myActionListener != null) {
        field.addActionListener(e -> {
          String value = myActionListener.apply(e, result.get());
          if (value != null) result.set(value);
        });
      }
      return result;
    }
  }
}
