/*
 * Holds a Node.js run configuration's settings and passes checking, editing and persistence to the
 * extensions that report themselves applicable. getApplicableExtensions is recomputed on every
 * call, so validation, the editor, writing and reading each see the extensions applicable at that
 * moment. Only extension settings are written and read here; the interpreter path, directory,
 * file, parameters and environment are not serialized by this class.
 */
package com.jetbrains.nodejs.run;

import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.UserDataHolderBase;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * Runs a JavaScript file with a Node.js interpreter: the interpreter's path (a remote URL for a remote one), the
 * working directory, the file, its arguments and environment. Extensions keep their own settings in its
 * copyable user data.
 */
public class NodeJsRunConfiguration extends UserDataHolderBase {
  /**
   * Tag of each per-extension child element; writeExternal and readExternal must use the same tag.
   */
  private static final String EXTENSION = "extension";
  private final Project myProject;
  private String myRawExePath;
  private String myWorkingDirectory;
  private String myInputPath;
  /**
   * Empty by default so NodeJSRuntimeSession can trim and split it with no null check.
   */
  private String myApplicationParameters = "";
  /**
   * Insertion-ordered and returned as is by getEnvs, so callers that change the returned map
   * change this configuration.
   */
  private final Map<String, String> myEnvs = new LinkedHashMap<>();

  public NodeJsRunConfiguration(Project project) {
    myProject = project;
  }

  public Project getProject() {
    return myProject;
  }

  public String getRawExePath() {
    return myRawExePath;
  }

  public void setRawExePath(String rawExePath) {
    myRawExePath = rawExePath;
  }

  public String getWorkingDirectory() {
    return myWorkingDirectory;
  }

  public void setWorkingDirectory(String workingDirectory) {
    myWorkingDirectory = workingDirectory;
  }

  /** The JavaScript file, absolute or relative to the working directory. */
  public String getInputPath() {
    return myInputPath;
  }

  public void setInputPath(String inputPath) {
    myInputPath = inputPath;
  }

  public String getApplicationParameters() {
    return myApplicationParameters;
  }

  public void setApplicationParameters(String applicationParameters) {
    myApplicationParameters = applicationParameters;
  }

  public Map<String, String> getEnvs() {
    return myEnvs;
  }

  /**
   * Filters the global extension list by isApplicableFor and keeps its order.
   */
  List<NodeJSRunConfigurationExtension> getApplicableExtensions() {
    List<NodeJSRunConfigurationExtension> result = new ArrayList<>();
    for (NodeJSRunConfigurationExtension extension : NodeJSRunConfigurationExtension.getExtensions()) {
      if (extension.isApplicableFor(this)) result.add(extension);
    }
    return result;
  }

  public void checkConfiguration() throws RuntimeConfigurationException {
    // Each applicable extension checks in turn; the first one that throws stops the rest.
    for (NodeJSRunConfigurationExtension extension : getApplicableExtensions()) extension.checkConfiguration(this, myRawExePath);
  }

  /**
   * Builds a new editor on every call, and that editor takes its extension editors from the
   * extensions applicable at that moment.
   */
  public SettingsEditor<NodeJsRunConfiguration> getConfigurationEditor() {
    return new NodeJsRunConfigurationEditor(this);
  }

  /** Writes each applicable extension's settings into a child element named after the extension. */
  public void writeExternal(Element element) {
    for (NodeJSRunConfigurationExtension extension : getApplicableExtensions()) {
      // The extension's class name is the key that readExternal matches, so stored settings follow
      // the class name.
      Element child = new Element(EXTENSION).setAttribute("name", extension.getClass().getName());
      extension.writeExternal(this, child);
      element.addContent(child);
    }
  }

  public void readExternal(Element element) throws InvalidDataException {
    // Each child with the extension tag goes to every applicable extension whose class name equals
    // its name attribute. Children with no applicable match are ignored, and duplicate children
    // are all read in document order.
    for (Object o : element.getChildren(EXTENSION)) {
      Element child = (Element)o;
      for (NodeJSRunConfigurationExtension extension : getApplicableExtensions()) {
        if (extension.getClass().getName().equals(child.getAttributeValue("name"))) extension.readExternal(this, child);
      }
    }
  }
}
