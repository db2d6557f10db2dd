/*
 * Drives the Docker container settings editor inside the Node.js run configuration editor through
 * its Swing components. The read-only settings field must show the settings in docker CLI form,
 * and the checkbox must mirror the image generation flag. Applying must write a separate copy of
 * the settings, and the Docker controls must show only while the interpreter field holds the
 * Docker interpreter. collect() walks the whole component tree so components can be picked by type
 * and editability, which relies on the first matches being the intended ones.
 */
package com.jetbrains.nodejs.remote.docker;

import com.intellij.docker.agent.settings.DockerPortBinding;
import com.intellij.docker.remote.DockerContainerSettings;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.ui.components.JBCheckBox;
import com.jetbrains.nodejs.run.NodeJsRunConfiguration;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

class NodeJSRunDockerContainerSettingsEditorTest {
  @TempDir File myRoot;

  @Test
  void editorShowsSettingsAsOptionsAppliesACopyAndHidesForOtherInterpreters() throws Exception {
    try (DockerTestHost host = new DockerTestHost(myRoot)) {
      NodeJsRunConfiguration configuration = host.configuration();
      DockerContainerSettings settings = new DockerContainerSettings();
      settings.getPortBindings().add(new DockerPortBinding(80, 8080, "tcp", null));
      settings.getEnvVars().add("A=1");
      configuration.putCopyableUserData(DockerContainerSettings.KEY, settings);
      configuration.putCopyableUserData(NodeJSDockerUtil.GENERATE_IMAGE, true);

      SettingsEditor<NodeJsRunConfiguration> editor = configuration.getConfigurationEditor();
      editor.resetFrom(configuration);
      List<Component> components = new ArrayList<>();
      collect(editor.getComponent(), components);
      // The first editable text field is taken to be the interpreter path and the first read-only
      // one the settings summary.
      JTextField interpreterField = (JTextField)components.stream().filter(c -> c instanceof JTextField && ((JTextField)c).isEditable()).findFirst().get();
      JTextField settingsField = (JTextField)components.stream().filter(c -> c instanceof JTextField && !((JTextField)c).isEditable()).findFirst().get();
      JBCheckBox autoConfigure = (JBCheckBox)components.stream().filter(c -> c instanceof JBCheckBox).findFirst().get();
      // A binding with no host IP renders as -p 8080:80/tcp without an address prefix.
      assertEquals("-p 8080:80/tcp -e A=1", settingsField.getText());
      assertTrue(autoConfigure.isSelected());

      autoConfigure.setSelected(false);
      NodeJsRunConfiguration applied = host.configuration();
      editor.applyTo(applied);
      DockerContainerSettings appliedSettings = applied.getCopyableUserData(DockerContainerSettings.KEY);
      // Applying stores a different settings object with the same content, so later edits to one
      // do not reach the other.
      assertNotSame(settings, appliedSettings);
      assertEquals("-p 8080:80/tcp -e A=1", DockerContainerSettings.settingsToCli(appliedSettings));
      // Unchecking writes an explicit FALSE rather than leaving the flag unset.
      assertEquals(Boolean.FALSE, applied.getCopyableUserData(NodeJSDockerUtil.GENERATE_IMAGE));

      // Visibility follows the interpreter text as soon as it changes: only the host's Docker
      // interpreter shows the settings panel and checkbox, and both ssh and local paths hide them.
      for (String interpreter : new String[]{"ssh://server/node", "/usr/bin/node", host.interpreter}) {
        interpreterField.setText(interpreter);
        boolean docker = interpreter.equals(host.interpreter);
        assertEquals(docker, settingsField.getParent().isVisible(), interpreter);
        assertEquals(docker, autoConfigure.isVisible(), interpreter);
      }
    }
  }

  /**
   * Depth-first and parent before children, so the stream searches above see components in layout
   * order.
   */
  private static void collect(Container container, List<Component> result) {
    for (Component component : container.getComponents()) {
      result.add(component);
      if (component instanceof Container) collect((Container)component, result);
    }
  }
}
