/*
 * Provides the Docker section of a Node.js run configuration editor, shown only when the
 * configuration's interpreter resolves to a registered Docker server. The editor keeps its own
 * working copy of the container settings: resetEditorFrom loads a clone from the configuration,
 * the browse button edits a further clone in a dialog and keeps it only on OK, and applyEditorTo
 * stores the current copy and the auto-configure flag back. Interpreter changes reported through
 * the registrar repeat the same server lookup to show or hide the controls. The UI fields are
 * assigned only in createEditor, so it must run before any reset or listener callback touches
 * them.
 */
package com.jetbrains.nodejs.remote.docker;

import com.intellij.docker.DockerCloudType;
import com.intellij.docker.remote.DockerContainerSettings;
import com.intellij.docker.remote.DockerCredentialsHolder;
import com.intellij.docker.remote.DockerInterpreterContainerSettingsEditorDialog;
import com.intellij.execution.ExecutionException;
import com.intellij.javascript.nodejs.NodeJSRemoteInterpreterManager;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterChangeListener;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remote.RemoteSdkAdditionalData;
import com.intellij.remoteServer.configuration.RemoteServer;
import com.intellij.remoteServer.configuration.RemoteServersManager;
import com.intellij.ui.components.JBCheckBox;
import com.intellij.ui.components.JBLabel;
import com.intellij.util.Consumer;
import com.intellij.util.ui.FormBuilder;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.UIUtil;
import com.jetbrains.nodejs.run.NodeJsRunConfiguration;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NodeJSRunDockerContainerSettingsEditor<P extends NodeJsRunConfiguration> extends SettingsEditor<P> {
  @NotNull
  private final Project myProject;
  private TextFieldWithBrowseButton myDockerContainerSettingsField;
  private JBLabel mySettingsLabel;
  private DockerContainerSettings myContainerSettings;
  private RemoteServer<?> myCurrentServer;
  private JBCheckBox myGenerateCheckbox;
  private JBLabel myExplainingImageLabel;

  /**
   * Hooks interpreter changes so visibility follows the selected interpreter, and seeds default
   * settings so the browse action always has a non-null object to clone.
   */
  public <P extends NodeJsRunConfiguration> NodeJSRunDockerContainerSettingsEditor(P configuration, Consumer<NodeJsInterpreterChangeListener> registrar) {
    myProject = configuration.getProject();

    registrar.consume(new NodeJsInterpreterChangeListener() {
      @Override
      public void interpreterChanged(@Nullable NodeJsInterpreter newInterpreter) {
        if (newInterpreter == null) {
          setControlsVisible(false);
        }
        else {
          // Runs the new interpreter's path through the same server lookup that resetEditorFrom
          // uses.
          resetFromData(newInterpreter.getOldPath());
        }
      }
    });
    myContainerSettings = DockerContainerSettings.defaultSettings(myProject);
  }

  @Override
  protected void resetEditorFrom(P configuration) {
    DockerContainerSettings data = configuration.getCopyableUserData(DockerContainerSettings.KEY);
    Boolean generateImage = configuration.getCopyableUserData(NodeJSDockerUtil.GENERATE_IMAGE);
    // A missing flag is null, which counts as unchecked.
    myGenerateCheckbox.setSelected(Boolean.TRUE.equals(generateImage));

    // The editor works on a clone, so its changes reach the stored object only through
    // applyEditorTo.
    myContainerSettings = data == null ? DockerContainerSettings.defaultSettings(myProject) : data.clone();
    resetFromData(configuration.getRawExePath());
  }

  /**
   * The text is refreshed only when a server is found; otherwise the controls are hidden and the
   * field keeps its old text.
   */
  private void resetFromData(String rawExePath) {
    myCurrentServer = tryGetServer(rawExePath);
    if (myCurrentServer == null) {
      setControlsVisible(false);
    }
    else {
      setControlsVisible(true);
      myDockerContainerSettingsField.setText(DockerContainerSettings.settingsToCli(myContainerSettings));
    }
  }

  private void setControlsVisible(boolean visible) {
    mySettingsLabel.setVisible(visible);
    myDockerContainerSettingsField.setVisible(visible);
    myGenerateCheckbox.setVisible(visible);
    myExplainingImageLabel.setVisible(visible);
  }

  @Nullable
  private RemoteServer<?> tryGetServer(String rawExePath) {
    NodeJSRemoteInterpreterManager manager = NodeJSRemoteInterpreterManager.getInstance();
    assert manager != null;

    try {
      RemoteSdkAdditionalData data = manager.getRemoteSdkAdditionalData(myProject, rawExePath);
      DockerCredentialsHolder credentials = DockerCredentialsHolder.tryGetDockerCredentials(data);
      if (credentials == null) return null;
      String accountName = credentials.getAccountName();
      if (!StringUtil.isNotEmpty(accountName)) return null;

      return RemoteServersManager.getInstance().findByName(accountName, DockerCloudType.getInstance());
    }
    catch (ExecutionException e) {
      return null;
    }
  }

  @Override
  protected void applyEditorTo(P configuration) throws ConfigurationException {
    // Stores the editor's own object. Later dialog edits replace the field with a new clone rather
    // than changing this one, so the stored settings stay as applied.
    configuration.putCopyableUserData(DockerContainerSettings.KEY, myContainerSettings);
    configuration.putCopyableUserData(NodeJSDockerUtil.GENERATE_IMAGE, myGenerateCheckbox.isSelected());
  }

  @NotNull
  @Override
  protected JComponent createEditor() {
    NodeJSRemoteInterpreterManager remoteInterpreterManager = NodeJSRemoteInterpreterManager.getInstance();
    myGenerateCheckbox = new JBCheckBox("Auto configure");
    final String commentText = "Inside Docker container: install packages from package.json, map sources to volume";
    myGenerateCheckbox.setToolTipText(commentText);

    myExplainingImageLabel = new JBLabel(commentText);
    myExplainingImageLabel.setForeground(UIUtil.getInactiveTextColor());
    myExplainingImageLabel.setBorder(JBUI.Borders.empty(0, JBUI.scale(10), JBUI.scale(5), 0));

    mySettingsLabel = new JBLabel("Docker container settings:");
    assert remoteInterpreterManager != null;

    myDockerContainerSettingsField = new TextFieldWithBrowseButton();
    // Read-only, so the settings can change only through the dialog opened by the browse button.
    myDockerContainerSettingsField.getTextField().setEditable(false);
    myDockerContainerSettingsField.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // The dialog edits a clone, so Cancel leaves the current settings unchanged.
        DockerContainerSettings clone = myContainerSettings.clone();
        DockerInterpreterContainerSettingsEditorDialog dialog = new DockerInterpreterContainerSettingsEditorDialog(myProject, myCurrentServer, clone);

        if (dialog.showAndGet()) {
          myContainerSettings = clone;
          myDockerContainerSettingsField.setText(
            DockerContainerSettings.settingsToCli(myContainerSettings));
        }
      }
    });

    // Adds the labeled settings field first, then the checkbox, then its explanation below it.
    FormBuilder builder = new FormBuilder();
    builder.addLabeledComponent(mySettingsLabel, myDockerContainerSettingsField);
    builder.addComponent(myGenerateCheckbox);
    builder.addComponent(myExplainingImageLabel);
    return builder.getPanel();
  }
}
