// Stand-in for the host's builder of docker-java volume binds.
package com.intellij.docker.remote.run.common;

import com.github.dockerjava.api.model.AccessMode;
import com.github.dockerjava.api.model.Bind;
import com.github.dockerjava.api.model.Volume;
import com.intellij.docker.agent.settings.DockerVolumeBinding;

import java.util.ArrayList;
import java.util.List;

public class VolumesBuilder {
  private final List<Bind> myBinds = new ArrayList<>();

  public static VolumesBuilder builder() {
    return new VolumesBuilder();
  }

  public VolumesBuilder addBoundVolume(String containerPath, String hostPath, boolean readOnly) {
    myBinds.add(new Bind(hostPath, new Volume(containerPath), readOnly ? AccessMode.ro : AccessMode.rw));
    return this;
  }

  public VolumesBuilder addBoundVolumes(List<DockerVolumeBinding> bindings) {
    for (DockerVolumeBinding b : bindings) addBoundVolume(b.getContainerPath(), b.getHostPath(), b.isReadOnly());
    return this;
  }

  public List<Bind> buildBinds() {
    return new ArrayList<>(myBinds);
  }
}
