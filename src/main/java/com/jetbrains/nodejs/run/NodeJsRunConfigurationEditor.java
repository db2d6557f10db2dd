/*
 * Edits the interpreter path in a text field and places each applicable extension's editor below
 * it. Extensions receive a supplier of the field's current text and a way to register interpreter
 * change listeners. Every insert or removal in the field resolves the text to an interpreter and
 * notifies all of them. Reset and apply copy the path first and then go to each extension editor
 * in list order.
 */
package com.jetbrains.nodejs.run;

import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterChangeListener;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterRef;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.ui.components.JBLabel;
import com.intellij.util.ui.FormBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/** The run configuration's form: the interpreter, then each applicable extension's editor, told when the interpreter changes. */
class NodeJsRunConfigurationEditor extends SettingsEditor<NodeJsRunConfiguration> {
  private final JTextField myInterpreterField = new JTextField(30);
  /**
   * Copy-on-write, so a listener can be added while a notification is going through the list.
   */
  private final List<NodeJsInterpreterChangeListener> myListeners = new CopyOnWriteArrayList<>();
  private final List<SettingsEditor<NodeJsRunConfiguration>> myExtensionEditors = new ArrayList<>();

  NodeJsRunConfigurationEditor(NodeJsRunConfiguration configuration) {
    for (NodeJSRunConfigurationExtension extension : configuration.getApplicableExtensions()) {
      // Extension editors are created once, in the constructor, so only extensions applicable then
      // appear; a null editor means that extension adds nothing to the form.
      SettingsEditor<NodeJsRunConfiguration> editor = extension.createEditor(configuration, myInterpreterField::getText, myListeners::add);
      if (editor != null) myExtensionEditors.add(editor);
    }
    // In Swing, changedUpdate reports attribute changes only, so text edits arrive through
    // insertUpdate and removeUpdate.
    myInterpreterField.getDocument().addDocumentListener(new DocumentListener() {
      @Override
      public void insertUpdate(DocumentEvent e) {
        interpreterChanged();
      }

      @Override
      public void removeUpdate(DocumentEvent e) {
        interpreterChanged();
      }

      @Override
      public void changedUpdate(DocumentEvent e) {
      }
    });
  }

  private void interpreterChanged() {
    // Runs on every keystroke and also on setText in resetEditorFrom. For a field that already
    // holds text, setText fires a removal and then an insert, so listeners can be notified twice.
    NodeJsInterpreter interpreter = NodeJsInterpreterRef.create(myInterpreterField.getText()).resolveWithoutAliases();
    for (NodeJsInterpreterChangeListener listener : myListeners) listener.interpreterChanged(interpreter);
  }

  @Override
  protected void resetEditorFrom(NodeJsRunConfiguration configuration) {
    myInterpreterField.setText(configuration.getRawExePath());
    // The field is set first, so extension editors that reset now read the new interpreter text
    // through the supplier.
    for (SettingsEditor<NodeJsRunConfiguration> editor : myExtensionEditors) editor.resetFrom(configuration);
  }

  @Override
  protected void applyEditorTo(NodeJsRunConfiguration configuration) throws ConfigurationException {
    configuration.setRawExePath(myInterpreterField.getText());
    // The path is stored before the extension editors apply, so they can read it from the
    // configuration.
    for (SettingsEditor<NodeJsRunConfiguration> editor : myExtensionEditors) editor.applyTo(configuration);
  }

  @Override
  protected JComponent createEditor() {
    FormBuilder builder = new FormBuilder().addLabeledComponent(new JBLabel("Node interpreter:"), myInterpreterField);
    for (SettingsEditor<NodeJsRunConfiguration> editor : myExtensionEditors) builder.addComponent(editor.getComponent());
    return builder.getPanel();
  }
}
