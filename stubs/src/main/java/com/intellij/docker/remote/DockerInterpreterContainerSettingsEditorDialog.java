// Stand-in for the host's Docker container settings dialog: the settings edited as docker run options.
package com.intellij.docker.remote;

import com.intellij.docker.agent.settings.DockerPortBinding;
import com.intellij.docker.agent.settings.DockerVolumeBinding;
import com.intellij.openapi.project.Project;
import com.intellij.remoteServer.configuration.RemoteServer;

import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class DockerInterpreterContainerSettingsEditorDialog {
  private final DockerContainerSettings mySettings;

  public DockerInterpreterContainerSettingsEditorDialog(Project project, RemoteServer<?> server, DockerContainerSettings settings) {
    mySettings = settings;
  }

  /** Shows the dialog; OK writes the edited options into the settings given to the constructor. */
  public boolean showAndGet() {
    JTextField field = new JTextField(DockerContainerSettings.settingsToCli(mySettings), 60);
    int answer = JOptionPane.showConfirmDialog(null, field, "Docker Container Settings", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
    if (answer != JOptionPane.OK_OPTION) return false;
    fromCli(field.getText(), mySettings);
    return true;
  }

  /** Reads back what DockerContainerSettings.settingsToCli writes; unknown words are skipped. */
  static void fromCli(String text, DockerContainerSettings s) {
    DockerContainerSettings empty = new DockerContainerSettings();
    s.portBindings = empty.portBindings;
    s.volumeBindings = empty.volumeBindings;
    s.envVars = empty.envVars;
    s.links = empty.links;
    s.extraHosts = empty.extraHosts;
    s.publishAllPorts = s.networkDisabled = false;
    s.networkMode = null;
    String[] words = text.trim().split("\\s+");
    for (int i = 0; i < words.length; i++) {
      String value = i + 1 < words.length ? words[i + 1] : "";
      switch (words[i]) {
        case "-P" -> {
          s.publishAllPorts = true;
          continue;
        }
        case "-p" -> {
          String[] protocol = value.split("/");
          String[] parts = protocol[0].split(":");
          int n = parts.length;
          s.portBindings.add(new DockerPortBinding(Integer.parseInt(parts[n - 1]), Integer.parseInt(parts[n - 2]),
                                                   protocol.length > 1 ? protocol[1] : "tcp", n > 2 ? parts[0] : null));
        }
        case "-v" -> {
          String[] parts = value.split(":");
          s.volumeBindings.add(new DockerVolumeBinding(parts[1], parts[0], parts.length > 2 && "ro".equals(parts[2])));
        }
        case "-e" -> s.envVars.add(value);
        case "--link" -> s.links.add(value);
        case "--add-host" -> s.extraHosts.add(value);
        case "--net" -> {
          if ("none".equals(value)) s.networkDisabled = true;
          else s.networkMode = value;
        }
        default -> {
          continue;
        }
      }
      i++;
    }
  }
}
