// Stand-in for the host IDE's GeneralCommandLine: program, arguments, folder and environment, started through ProcessBuilder.
package com.intellij.execution.configurations;

import com.intellij.execution.ExecutionException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeneralCommandLine {
  private String myExePath;
  private final ParametersList myParameters = new ParametersList();
  private File myWorkDirectory;
  private final Map<String, String> myEnvironment = new LinkedHashMap<>();
  private boolean myPassParentEnvironment = true;
  private boolean myRedirectErrorStream;
  private Charset myCharset = Charset.defaultCharset();

  public GeneralCommandLine(String... command) {
    if (command.length > 0) myExePath = command[0];
    for (int i = 1; i < command.length; i++) addParameter(command[i]);
  }

  public void setExePath(String exePath) {
    myExePath = exePath;
  }

  public void addParameter(String parameter) {
    myParameters.add(parameter);
  }

  public ParametersList getParametersList() {
    return myParameters;
  }

  public GeneralCommandLine withWorkDirectory(String path) {
    myWorkDirectory = path == null ? null : new File(path);
    return this;
  }

  public File getWorkDirectory() {
    return myWorkDirectory;
  }

  /** The variables added to (or, without the parent's, forming) the process environment. */
  public Map<String, String> getEnvironment() {
    return myEnvironment;
  }

  public GeneralCommandLine withEnvironment(Map<String, String> environment) {
    myEnvironment.putAll(environment);
    return this;
  }

  public void setPassParentEnvironment(boolean passParentEnvironment) {
    myPassParentEnvironment = passParentEnvironment;
  }

  public void setRedirectErrorStream(boolean redirectErrorStream) {
    myRedirectErrorStream = redirectErrorStream;
  }

  public GeneralCommandLine withCharset(Charset charset) {
    myCharset = charset;
    return this;
  }

  public Charset getCharset() {
    return myCharset;
  }

  public List<String> getCommandLineList() {
    List<String> result = new ArrayList<>();
    result.add(myExePath);
    result.addAll(myParameters.getList());
    return result;
  }

  public String getCommandLineString() {
    StringBuilder result = new StringBuilder();
    for (String part : getCommandLineList()) {
      if (result.length() > 0) result.append(' ');
      result.append(part.contains(" ") ? '"' + part + '"' : part);
    }
    return result.toString();
  }

  /**
   * A program that was never set reaches ProcessBuilder as a null part, which ends in a
   * NullPointerException rather than an ExecutionException; the IDE's class checks for a missing
   * program first and throws ExecutionException.
   */
  public Process createProcess() throws ExecutionException {
    ProcessBuilder builder = new ProcessBuilder(getCommandLineList()).redirectErrorStream(myRedirectErrorStream);
    if (myWorkDirectory != null) builder.directory(myWorkDirectory);
    if (!myPassParentEnvironment) builder.environment().clear();
    builder.environment().putAll(myEnvironment);
    try {
      return builder.start();
    }
    catch (IOException e) {
      throw new ExecutionException(e.getMessage(), e);
    }
  }

  public enum ParentEnvironmentType {NONE, SYSTEM, CONSOLE}

  public void setWorkDirectory(String path) {
    withWorkDirectory(path);
  }

  public void addParameters(String... parameters) {
    for (String parameter : parameters) addParameter(parameter);
  }

  public GeneralCommandLine withEnvironment(String key, String value) {
    myEnvironment.put(key, value);
    return this;
  }

  @Override
  public String toString() {
    return getCommandLineString();
  }

  public void addParameters(List<String> parameters) {
    parameters.forEach(this::addParameter);
  }

  public void setCharset(Charset charset) {
    withCharset(charset);
  }

  /** NONE starts the process without the parent's environment; the others pass it on. */
  public GeneralCommandLine withParentEnvironmentType(ParentEnvironmentType type) {
    setPassParentEnvironment(type != ParentEnvironmentType.NONE);
    return this;
  }

  public String getExePath() {
    return myExePath;
  }

  public void setWorkDirectory(File workDirectory) {
    myWorkDirectory = workDirectory;
  }
}
