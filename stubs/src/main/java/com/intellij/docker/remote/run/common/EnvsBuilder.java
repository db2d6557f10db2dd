// Stand-in for the host's builder of a container's NAME=value environment; a later value of a name wins.
package com.intellij.docker.remote.run.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EnvsBuilder {
  private final Map<String, String> myEnvs = new LinkedHashMap<>();

  public static EnvsBuilder builder() {
    return new EnvsBuilder();
  }

  public EnvsBuilder addEnv(String name, String value) {
    myEnvs.put(name, value);
    return this;
  }

  public EnvsBuilder addEnvs(Map<String, String> envs) {
    envs.forEach(this::addEnv);
    return this;
  }

  /** Entries of the form NAME=value. */
  public EnvsBuilder addEnvs(Collection<String> envs) {
    for (String env : envs) {
      int eq = env.indexOf('=');
      addEnv(eq < 0 ? env : env.substring(0, eq), eq < 0 ? "" : env.substring(eq + 1));
    }
    return this;
  }

  /** The container always starts from its image's environment, so there is nothing more to pass here. */
  public EnvsBuilder withPassParentEnvironment(boolean passParentEnvironment) {
    return this;
  }

  public List<String> build() {
    List<String> result = new ArrayList<>();
    myEnvs.forEach((name, value) -> result.add(name + "=" + value));
    return result;
  }
}
