/*
 * Builds a Swing panel where the user picks between searching for a linter config file and giving
 * a custom config file path. Two radio buttons share a ButtonGroup, and each is paired with a
 * content component that is enabled only while its button is selected. The path field has a browse
 * button and a history list drawn from config files of the given type in the project content
 * scope, plus any files from an optional producer. A red error label checks the path after each
 * edit, but only while the custom option is selected and enabled. Callers read and write the
 * chosen option and path through the public getters and setters.
 */
package com.intellij.lang.javascript.linter.ui;

import com.intellij.lang.javascript.library.JSLibraryUtil;
import com.intellij.lang.javascript.linter.JSLinterUtil;
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.FileTypeIndex;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.ProjectScope;
import com.intellij.ui.ColorUtil;
import com.intellij.ui.DocumentAdapter;
import com.intellij.ui.IdeBorderFactory;
import com.intellij.ui.JBColor;
import com.intellij.ui.TextFieldWithHistory;
import com.intellij.ui.TextFieldWithHistoryWithBrowseButton;
import com.intellij.ui.components.JBRadioButton;
import com.intellij.util.Function;
import com.intellij.util.NotNullProducer;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.ui.FormBuilder;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.SwingHelper;
import com.intellij.util.ui.UIUtil;
import com.intellij.xml.util.XmlStringUtil;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.DocumentEvent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.util.containers.ContainerUtil.newArrayList;
import static com.intellij.util.ui.JBUI.emptyInsets;

public class JSLinterConfigFileView {

  /**
   * A single space keeps the label's preferred height above zero, so its row does not collapse
   * when no error is shown.
   */
  private static final String EMPTY_ERROR_TEXT = " ";
  private final JPanel myComponent;
  private final JRadioButton mySearchRadioButton;
  private final JRadioButton myConfigRadioButton;
  private final TextFieldWithHistoryWithBrowseButton myConfigFileField;
  /**
   * Each radio button is paired with the component it enables. This order is also the layout order
   * in createResultPanel, with the search option first.
   */
  private final List<Pair<JRadioButton, JComponent>> myRadioButtonWithContentList;
  private final JLabel myConfigFileErrorLabel;
  /**
   * May stay null. When set, its files are added to the history candidates.
   */
  private NotNullProducer<List<VirtualFile>> myAdditionalConfigFilesProducer;
  /**
   * When null, no index search is done, and only the additional producer's files feed the history.
   */
  private final FileType myConfigFileType;

  public JSLinterConfigFileView(@NotNull Project project,
                                @NotNull JSLinterConfigFileTexts texts,
                                @Nullable FileType configFileType) {
    myConfigFileType = configFileType;
    mySearchRadioButton = new JBRadioButton(texts.getSearchOptionTitle());
    JEditorPane searchDescriptionEditor = JSLinterUtil.createHtmlViewer(texts.getSearchOptionDescription(), UIUtil.getTitledBorderFont());
    
    myConfigRadioButton = new JBRadioButton("\u001bConfiguration file:");
    myConfigFileField = createCustomConfigField(project, texts.getConfigFileBrowseDialogTitle());
    myConfigFileErrorLabel = new JLabel(EMPTY_ERROR_TEXT);
    myConfigFileErrorLabel.setFont(UIUtil.getTitledBorderFont());

    ButtonGroup buttonGroup = new ButtonGroup();
    buttonGroup.add(mySearchRadioButton);
    buttonGroup.add(myConfigRadioButton);
    myRadioButtonWithContentList =
      newArrayList(
        Pair.create(mySearchRadioButton, (JComponent)searchDescriptionEditor),
        Pair.<JRadioButton, JComponent>create(myConfigRadioButton, myConfigFileField)
      );

    // Runs before createResultPanel adds the item listeners, so only this direct call lays out the
    // first enable state.
    selectOption(mySearchRadioButton, true);
    
    // Each edit of the path text checks the path again and updates the error label.
    myConfigFileField.getChildComponent().getTextEditor().getDocument().addDocumentListener(new DocumentAdapter() {
      @Override
      protected void textChanged(DocumentEvent e) {
        updateCustomErrorMessage();
      }
    });
    myComponent = createResultPanel(myRadioButtonWithContentList, texts.getFooterHtmlDescription());
  }

  public void setAdditionalConfigFilesProducer(@NotNull NotNullProducer<List<VirtualFile>> additionalConfigFilesProducer) {
    myAdditionalConfigFilesProducer = additionalConfigFilesProducer;
  }

  @NotNull
  public JPanel getComponent() {
    return myComponent;
  }

  /**
   * On enabling, the search button's current state is applied again, so each content component's
   * enabled state matches the selection. On disabling, only the error label is updated, and it
   * goes blank once the config button is disabled.
   */
  public void onEnabledStateChanged(boolean enabled) {
    if (enabled) {
      selectOption(mySearchRadioButton, mySearchRadioButton.isSelected());
    }
    updateCustomErrorMessage();
  }

  /**
   * Selecting one grouped button deselects the other. The loop then enables the selected button's
   * content, disables the rest recursively, and focuses the enabled one.
   */
  private void selectOption(@NotNull JRadioButton radioButton, boolean selected) {
    radioButton.setSelected(selected);
    for (Pair<JRadioButton, JComponent> next : myRadioButtonWithContentList) {
      boolean enable = next.first.isSelected();
      UIUtil.setEnabled(next.second, enable, true);
      
      if (enable) {
        next.second.requestFocus();
      }
    }

    updateCustomErrorMessage();
  }

  public boolean isCustomConfigFileUsed() {
    return myConfigRadioButton.isSelected();
  }

  @NotNull
  public String getCustomConfigFilePath() {
    return myConfigFileField.getText().trim();
  }

  public void setCustomConfigFileUsed(boolean customConfigFileUsed) {
    selectOption(customConfigFileUsed ? myConfigRadioButton : mySearchRadioButton, true);
  }

  public void setCustomConfigFilePath(@NotNull String customConfigFilePath) {
    TextFieldWithHistory textEditor = myConfigFileField.getChildComponent();
    textEditor.setText(customConfigFilePath);
    // Adding the text to the history makes a path set in code appear in the dropdown.
    myConfigFileField.getChildComponent().addCurrentTextToHistory();
  }
  
  private void updateCustomErrorMessage() {
    // A blank label is shown whenever the custom option is unselected or disabled, so a stale
    // error never shows for an inactive choice.
    if (!myConfigRadioButton.isSelected() || !myConfigRadioButton.isEnabled()) {
      myConfigFileErrorLabel.setText(EMPTY_ERROR_TEXT);
      return;
    }
    String errorMessage = formatErrorMessage(myConfigFileField.getChildComponent().getText());
    if (errorMessage != null) {
      // For "/no/such.json" the label shows "No such file" in red, inside HTML tags so the font
      // colour applies.
      String htmlErrorMessage = XmlStringUtil.wrapInHtml("<font color='#" + ColorUtil.toHex(JBColor.RED) + "'>" + errorMessage + "</font>");
      myConfigFileErrorLabel.setText(htmlErrorMessage);
    } 
    else {
      myConfigFileErrorLabel.setText(EMPTY_ERROR_TEXT);
    }
  }

  @Nullable
  private static String formatErrorMessage(@NotNull String path) {
    // "   " gives "Empty path". A relative path such as "conf/.jscsrc" gives "No such file" even
    // if it exists, and so does an absolute path to a directory. Only an absolute path to an
    // existing regular file returns null.
    if (path.trim().isEmpty()) {
      return "Empty path";
    }
    File file = new File(path);
    return (!file.isAbsolute() || !file.isFile()) ? "No such file" : null;
  }

  @NotNull
  private JPanel createResultPanel(@NotNull List<Pair<JRadioButton, JComponent>> contentByRadioButton,
                                   @Nullable String footerHtmlDescription) {
    for (final Pair<JRadioButton, JComponent> next : contentByRadioButton) {
      final JRadioButton radioButton = next.getFirst();
      // Item events fire for both selection and deselection. Since the group deselects the other
      // button, both buttons rerun selectOption and the enable states stay consistent.
      radioButton.addItemListener(new ItemListener() {
        public void itemStateChanged(ItemEvent e) {
          selectOption(radioButton, radioButton.isSelected());
        }
      });
    }

    List<Component> components = newArrayList();
    for (Pair<JRadioButton, JComponent> next : contentByRadioButton) {
      // A scaled 8-pixel strut goes between entries, never before the first.
      if (!components.isEmpty()) {
        components.add(Box.createVerticalStrut(JBUI.scale(8)));
      }
      JRadioButton radioButton = next.getFirst();
      // The config button shares a form row with the path field, with the error label below it in
      // the right column. Other buttons stack above their indented content.
      if (radioButton == myConfigRadioButton) {
        components.add(createCustomConfigFilePanel());
      }
      else {
        components.add(radioButton);
        // The indent is the button's left inset, plus its left margin, the radio icon width and
        // the icon-text gap, so the content lines up with the button's text. For example, 0 + 2 +
        // 16 + 4 gives 22 pixels.
        int leftMargin = radioButton.getInsets().left + radioButton.getMargin().left + JSLinterUtil.getRadioIconWidth() + radioButton.getIconTextGap();
        JPanel wrap = wrapWithHorizontallyStretchingPanel(next.getSecond());
        wrap.setBorder(BorderFactory.createEmptyBorder(0, leftMargin, 0, 0));
        components.add(wrap);
      }
    }
    if (footerHtmlDescription != null) {
      components.add(JSLinterUtil.createHtmlViewer(footerHtmlDescription, UIUtil.getTitledBorderFont()));
    }
    JPanel panel = createVerticalPanelFrom(components);
    panel.setBorder(IdeBorderFactory.createTitledBorder("Configuration file", true));
    return panel;
  }

  @NotNull
  private JPanel createCustomConfigFilePanel() {
    JPanel configFileErrorPanel = SwingHelper.wrapWithoutStretch(myConfigFileErrorLabel);
    configFileErrorPanel.setBorder(BorderFactory.createEmptyBorder(0, JBUI.scale(4), 0, 0));

    return FormBuilder.createFormBuilder()
      .addLabeledComponent(myConfigRadioButton, myConfigFileField)
      .addComponentToRightColumn(configFileErrorPanel, 0)
      .getPanel();
  }

  private static JPanel wrapWithHorizontallyStretchingPanel(@NotNull Component component) {
    JPanel panel = new JPanel(new GridBagLayout());
    // A weightx of 1 with HORIZONTAL fill stretches the component to the panel's full width.
    panel.add(component, new GridBagConstraints(0, 0, 1, 1, 1, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, emptyInsets(), 0, 0));
    return panel;
  }
  
  private static JPanel createVerticalPanelFrom(@NotNull List<Component> components) {
    JPanel panel = new JPanel(new GridBagLayout());
    int i = 0;
    for (Component component : components) {
      // Row i places components top to bottom in list order. A weighty of 0 gives no row any extra
      // vertical space.
      panel.add(component, new GridBagConstraints(0, i, 1, 1, 1, 0, GridBagConstraints.WEST,
                                                  GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
      i++;
    }
    return panel;
  }

  @NotNull
  private TextFieldWithHistoryWithBrowseButton createCustomConfigField(@NotNull Project project,
                                                                       String selectFileText) {
    // The lambda supplies the history entries: config files from listConfigFilesInContentScope,
    // turned into system-dependent paths and sorted.
    return SwingHelper.createTextFieldWithHistoryWithBrowseButton(
    project, selectFileText,
    FileChooserDescriptorFactory.createSingleFileNoJarsDescriptor(), () -> {
        List<VirtualFile> files = listConfigFilesInContentScope(project);
        List<String> filePaths = ContainerUtil.map(files, new Function<VirtualFile, String>() {
          @Override
          public String fun(VirtualFile file) {
            return FileUtil.toSystemDependentName(file.getPath());
          }
        });
        // Sorting gives the dropdown an alphabetical order whatever order the index returns.
        Collections.sort(filePaths);
        return filePaths;
    });
  }

  @NotNull
  private List<VirtualFile> listConfigFilesInContentScope(@NotNull Project project) {
    List<VirtualFile> result = newArrayList();
    if (myConfigFileType != null) {
      GlobalSearchScope scope = ProjectScope.getContentScope(project);
      Collection<VirtualFile> configs = FileTypeIndex.getFiles(myConfigFileType, scope);
      for (VirtualFile config : configs) {
        // Null, invalid and directory entries are dropped so only real files become history
        // entries.
        if (config == null || !config.isValid() || config.isDirectory()) {
          continue;
        }
        // Files judged probable library files relative to the project base dir are left out.
        if (JSLibraryUtil.isProbableLibraryFile(config, project.getBaseDir())) {
          continue;
        }
        result.add(config);
      }      
    }
    if (myAdditionalConfigFilesProducer != null) {
      List<VirtualFile> files = myAdditionalConfigFilesProducer.produce();
      // Producer files are appended without filtering or de-duplication, so a file found by the
      // index may appear twice.
      result.addAll(files);
    }
    return result;
  }

  public void setPreferredWidthToComponents() {
    SwingHelper.setPreferredWidthToFitText(myConfigFileField); 
  }
}
