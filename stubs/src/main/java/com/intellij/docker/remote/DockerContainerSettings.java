// Stand-in for the host's Docker container settings of a run: ports, volumes, environment, links, hosts, network.
package com.intellij.docker.remote;

import com.intellij.docker.agent.settings.DockerPortBinding;
import com.intellij.docker.agent.settings.DockerVolumeBinding;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.text.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class DockerContainerSettings implements Cloneable {
  public static final Key<DockerContainerSettings> KEY = Key.create("DockerContainerSettings");

  List<DockerPortBinding> portBindings = new ArrayList<>();
  boolean publishAllPorts;
  List<DockerVolumeBinding> volumeBindings = new ArrayList<>();
  /** NAME=value entries. */
  List<String> envVars = new ArrayList<>();
  /** name:alias entries. */
  List<String> links = new ArrayList<>();
  /** host:ip entries. */
  List<String> extraHosts = new ArrayList<>();
  String networkMode;
  boolean networkDisabled;

  public static DockerContainerSettings defaultSettings(Project project) {
    return new DockerContainerSettings();
  }

  public List<DockerPortBinding> getPortBindings() {
    return portBindings;
  }

  public boolean isPublishAllPorts() {
    return publishAllPorts;
  }

  public List<DockerVolumeBinding> getVolumeBindings() {
    return volumeBindings;
  }

  public List<String> getEnvVars() {
    return envVars;
  }

  public List<String> getLinks() {
    return links;
  }

  public List<String> getExtraHosts() {
    return extraHosts;
  }

  public String getNetworkMode() {
    return networkMode;
  }

  public boolean isNetworkDisabled() {
    return networkDisabled;
  }

  /** Lists are copied; their bindings are shared. */
  @Override
  public DockerContainerSettings clone() {
    try {
      DockerContainerSettings copy = (DockerContainerSettings)super.clone();
      copy.portBindings = new ArrayList<>(portBindings);
      copy.volumeBindings = new ArrayList<>(volumeBindings);
      copy.envVars = new ArrayList<>(envVars);
      copy.links = new ArrayList<>(links);
      copy.extraHosts = new ArrayList<>(extraHosts);
      return copy;
    }
    catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

  /** The settings as docker run options, e.g. "-p 8080:80/tcp -v /src:/opt/project -e A=1". */
  public static String settingsToCli(DockerContainerSettings settings) {
    List<String> options = new ArrayList<>();
    if (settings.publishAllPorts) options.add("-P");
    for (DockerPortBinding p : settings.portBindings) {
      options.add("-p " + (StringUtil.isEmpty(p.getHostIp()) ? "" : p.getHostIp() + ":") + p.getHostPort() + ":" + p.getContainerPort() + "/" + p.getProtocol());
    }
    for (DockerVolumeBinding v : settings.volumeBindings) options.add("-v " + v.getHostPath() + ":" + v.getContainerPath() + (v.isReadOnly() ? ":ro" : ""));
    for (String env : settings.envVars) options.add("-e " + env);
    for (String link : settings.links) options.add("--link " + link);
    for (String host : settings.extraHosts) options.add("--add-host " + host);
    if (settings.networkDisabled) options.add("--net none");
    else if (StringUtil.isNotEmpty(settings.networkMode)) options.add("--net " + settings.networkMode);
    return String.join(" ", options);
  }
}
