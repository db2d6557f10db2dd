// Stand-in for the host IDE's command line: program, parameters, working directory and environment.
package com.intellij.execution.configurations;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeneralCommandLine {
  private String myExePath;
  private File myWorkDirectory;
  private final ParametersList myParametersList = new ParametersList();
  private final Map<String, String> myEnvironment = new LinkedHashMap<>();

  public String getExePath() {
    return myExePath;
  }

  public void setExePath(String exePath) {
    myExePath = exePath;
  }

  public File getWorkDirectory() {
    return myWorkDirectory;
  }

  public void setWorkDirectory(String path) {
    setWorkDirectory(path == null ? null : new File(path));
  }

  public void setWorkDirectory(File workDirectory) {
    myWorkDirectory = workDirectory;
  }

  public ParametersList getParametersList() {
    return myParametersList;
  }

  public void addParameter(String parameter) {
    myParametersList.add(parameter);
  }

  public void addParameters(String... parameters) {
    addParameters(Arrays.asList(parameters));
  }

  public void addParameters(List<String> parameters) {
    myParametersList.addAll(parameters);
  }

  /** The environment the command adds to its parent's; changes go through this map. */
  public Map<String, String> getEnvironment() {
    return myEnvironment;
  }

  public GeneralCommandLine withEnvironment(Map<String, String> environment) {
    if (environment != null) myEnvironment.putAll(environment);
    return this;
  }

  public String getCommandLineString() {
    StringBuilder sb = new StringBuilder(String.valueOf(myExePath));
    for (String parameter : myParametersList.getList()) {
      sb.append(' ').append(parameter.contains(" ") ? '"' + parameter + '"' : parameter);
    }
    return sb.toString();
  }
}
