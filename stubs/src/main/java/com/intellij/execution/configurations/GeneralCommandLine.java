// Stand-in for the host IDE's GeneralCommandLine over ProcessBuilder.
package com.intellij.execution.configurations;

import com.intellij.execution.ExecutionException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GeneralCommandLine {
  private String myExePath;
  private final List<String> myParameters = new ArrayList<>();
  private final Map<String, String> myEnvironment = new HashMap<>();
  private File myWorkDirectory;

  public GeneralCommandLine(String... command) {
    if (command.length > 0) {
      myExePath = command[0];
      myParameters.addAll(Arrays.asList(command).subList(1, command.length));
    }
  }

  public void addParameter(String parameter) {
    myParameters.add(parameter);
  }

  public void addParameters(String... parameters) {
    myParameters.addAll(Arrays.asList(parameters));
  }

  public GeneralCommandLine withWorkDirectory(String path) {
    myWorkDirectory = path == null ? null : new File(path);
    return this;
  }

  public GeneralCommandLine withEnvironment(String key, String value) {
    myEnvironment.put(key, value);
    return this;
  }

  public List<String> getCommandLineList() {
    List<String> list = new ArrayList<>();
    list.add(myExePath);
    list.addAll(myParameters);
    return list;
  }

  public String getCommandLineString() {
    return String.join(" ", getCommandLineList());
  }

  public Process createProcess() throws ExecutionException {
    ProcessBuilder builder = new ProcessBuilder(getCommandLineList());
    if (myWorkDirectory != null) builder.directory(myWorkDirectory);
    builder.environment().putAll(myEnvironment);
    try {
      return builder.start();
    }
    catch (IOException e) {
      throw new ExecutionException(e);
    }
  }

  @Override
  public String toString() {
    return getCommandLineString();
  }
}
