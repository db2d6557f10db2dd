// Stand-in for the host's GeneralCommandLine: an executable, its parameters, folder and environment, started through ProcessBuilder.
package com.intellij.execution.configurations;

import com.intellij.execution.ExecutionException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class GeneralCommandLine {
  public enum ParentEnvironmentType {NONE, SYSTEM, CONSOLE}

  private String myExePath;
  private final List<String> myParameters = new ArrayList<>();
  private File myWorkDirectory;
  private Charset myCharset = StandardCharsets.UTF_8;
  private boolean myRedirectErrorStream;
  private ParentEnvironmentType myParentEnvironmentType = ParentEnvironmentType.CONSOLE;
  private final Map<String, String> myEnvironment = new LinkedHashMap<>();

  public GeneralCommandLine(String... command) {
    this(List.of(command));
  }

  public GeneralCommandLine(List<String> command) {
    if (!command.isEmpty()) {
      myExePath = command.get(0);
      myParameters.addAll(command.subList(1, command.size()));
    }
  }

  public void setExePath(String exePath) {
    myExePath = exePath;
  }

  public String getExePath() {
    return myExePath;
  }

  public GeneralCommandLine withWorkDirectory(String path) {
    setWorkDirectory(path);
    return this;
  }

  public void setWorkDirectory(String path) {
    myWorkDirectory = path == null ? null : new File(path);
  }

  public File getWorkDirectory() {
    return myWorkDirectory;
  }

  public void addParameter(String parameter) {
    myParameters.add(parameter);
  }

  public void addParameters(String... parameters) {
    addParameters(List.of(parameters));
  }

  public void addParameters(List<String> parameters) {
    myParameters.addAll(parameters);
  }

  public List<String> getParametersList() {
    return myParameters;
  }

  public void setCharset(Charset charset) {
    myCharset = charset;
  }

  public Charset getCharset() {
    return myCharset;
  }

  public void setRedirectErrorStream(boolean redirect) {
    myRedirectErrorStream = redirect;
  }

  public GeneralCommandLine withParentEnvironmentType(ParentEnvironmentType type) {
    myParentEnvironmentType = type;
    return this;
  }

  /** Variables set on top of (or, with NONE, instead of) the parent environment. */
  public Map<String, String> getEnvironment() {
    return myEnvironment;
  }

  public String getCommandLineString() {
    List<String> all = new ArrayList<>();
    all.add(myExePath);
    all.addAll(myParameters);
    return all.stream().map(s -> s.contains(" ") ? '"' + s + '"' : s).collect(Collectors.joining(" "));
  }

  public Process createProcess() throws ExecutionException {
    List<String> command = new ArrayList<>();
    command.add(myExePath);
    command.addAll(myParameters);
    ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(myRedirectErrorStream);
    if (myWorkDirectory != null) {
      builder.directory(myWorkDirectory);
    }
    if (myParentEnvironmentType == ParentEnvironmentType.NONE) {
      builder.environment().clear();
    }
    builder.environment().putAll(myEnvironment);
    try {
      return builder.start();
    }
    catch (IOException e) {
      throw new ExecutionException("Cannot run program \"" + myExePath + "\": " + e.getMessage(), e);
    }
  }

  @Override
  public String toString() {
    return getCommandLineString();
  }
}
