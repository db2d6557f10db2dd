// Stand-in for the host IDE's EnvironmentVariablesData: user variables and whether the parent's are passed.
package com.intellij.execution.configuration;

import com.intellij.execution.configurations.GeneralCommandLine;

import java.util.Map;
import java.util.Objects;

public final class EnvironmentVariablesData {
  public static final EnvironmentVariablesData DEFAULT = new EnvironmentVariablesData(Map.of(), true);
  private final Map<String, String> myEnvs;
  private final boolean myPassParentEnvs;

  private EnvironmentVariablesData(Map<String, String> envs, boolean passParentEnvs) {
    myEnvs = Map.copyOf(envs);
    myPassParentEnvs = passParentEnvs;
  }

  public void configureCommandLine(GeneralCommandLine commandLine, boolean consoleParentEnvs) {
    // This stub ignores consoleParentEnvs, which the IDE uses to pick the console's parent
    // environment over the system's.
    commandLine.setPassParentEnvironment(myPassParentEnvs);
    commandLine.withEnvironment(myEnvs);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof EnvironmentVariablesData && myPassParentEnvs == ((EnvironmentVariablesData)o).myPassParentEnvs &&
           myEnvs.equals(((EnvironmentVariablesData)o).myEnvs);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myEnvs, myPassParentEnvs);
  }
}
