/*
 * A dialog whose only content is a checkbox that edits a before-run task's fail-on-error option.
 * The choice is read back through isFailOnError.
 */
package com.intellij.lang.typescript.compiler.action.before;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

public class TypeScriptCompileBeforeTaskDialog extends DialogWrapper {
  private final JCheckBox myFailOnError = new JCheckBox("Fail the run on compile errors");

  public TypeScriptCompileBeforeTaskDialog(Project project, boolean failOnError) {
    super(project);
    setTitle("Compile TypeScript");
    myFailOnError.setSelected(failOnError);
    // DialogWrapper subclasses call init at the end of the constructor. It builds the window
    // around createCenterPanel.
    init();
  }

  @Override
  protected JComponent createCenterPanel() {
    return myFailOnError;
  }

  public boolean isFailOnError() {
    // Reads the live checkbox, so the result counts only once the dialog has closed with OK.
    return myFailOnError.isSelected();
  }
}
