// Stand-in for the host IDE's SwingHelper (only the members the parts call).
package com.intellij.util.ui;

import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.ui.TextFieldWithHistory;
import com.intellij.ui.TextFieldWithHistoryWithBrowseButton;
import com.intellij.util.NotNullProducer;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.List;

public class SwingHelper {
  /** A history field whose list comes from the provider; "..." chooses a file. */
  public static TextFieldWithHistoryWithBrowseButton createTextFieldWithHistoryWithBrowseButton(Project project, String browseDialogTitle,
                                                                                              FileChooserDescriptor descriptor,
                                                                                              NotNullProducer<List<String>> historyProvider) {
    TextFieldWithHistoryWithBrowseButton field = new TextFieldWithHistoryWithBrowseButton();
    TextFieldWithHistory history = field.getChildComponent();
    addHistoryOnExpansion(history, historyProvider);
    field.addActionListener(e -> {
      JFileChooser chooser = new JFileChooser(project.getBasePath());
      chooser.setDialogTitle(browseDialogTitle);
      // From the descriptor only whether folders may be chosen is used here; its other settings,
      // such as file filters, are ignored, whereas the platform's chooser applies the whole
      // descriptor.
      chooser.setFileSelectionMode(descriptor.isChooseFolders() ? JFileChooser.FILES_AND_DIRECTORIES : JFileChooser.FILES_ONLY);
      if (chooser.showOpenDialog(field) == JFileChooser.APPROVE_OPTION) history.setText(chooser.getSelectedFile().getPath());
    });
    return field;
  }

  /** The history now, and again each time the list opens. */
  public static void addHistoryOnExpansion(TextFieldWithHistory field, NotNullProducer<List<String>> historyProvider) {
    field.setHistory(historyProvider.produce());
    field.addPopupMenuListener(new PopupMenuListener() {
      @Override
      public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        field.setHistory(historyProvider.produce());
      }

      @Override
      public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
      }

      @Override
      public void popupMenuCanceled(PopupMenuEvent e) {
      }
    });
  }

  public static void setPreferredWidth(Component component, int width) {
    component.setPreferredSize(new Dimension(width, component.getPreferredSize().height));
  }

  /** Wide enough for the longest history entry. */
  public static void setPreferredWidthToFitText(TextFieldWithHistoryWithBrowseButton field) {
    TextFieldWithHistory history = field.getChildComponent();
    int width = history.getPreferredSize().width;
    for (String item : history.getHistory()) {
      width = Math.max(width, history.getFontMetrics(history.getFont()).stringWidth(item) + 40);
    }
    setPreferredWidth(history, width);
  }

  public static JPanel wrapWithoutStretch(JComponent component) {
    JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    panel.add(component);
    return panel;
  }
}
