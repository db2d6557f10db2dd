// Stand-in for the host's builder of a container's extra host:ip entries.
package com.intellij.docker.remote.run.common;

import java.util.ArrayList;
import java.util.List;

public class ExtraHostsBuilder {
  private final List<String> myHosts = new ArrayList<>();

  public static ExtraHostsBuilder builder() {
    return new ExtraHostsBuilder();
  }

  public ExtraHostsBuilder addExtraHosts(List<String> hosts) {
    myHosts.addAll(hosts);
    return this;
  }

  public List<String> build() {
    return myHosts;
  }
}
