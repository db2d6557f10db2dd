/*
 * Plain per-project holder of compiler options, plus static helpers for file types and TypeScript
 * package paths. While the service directory is unset, it is looked up again on every read, so the
 * result can change as packages are installed. The use-config flag matters only when the compiler
 * service starts its process.
 */
package com.intellij.lang.typescript.compiler;

import com.intellij.javascript.nodejs.NodeDetectionUtil;
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtil;

import java.io.File;
import java.util.Arrays;

/**
 * The project's TypeScript compiler settings. Unset, the node interpreter is looked up on PATH and
 * the TypeScript package is the one installed in node_modules of the project folder or a folder
 * above it (or above the working directory).
 */
public class TypeScriptCompilerSettings {
  private final Project myProject;
  private String myNodeInterpreter;
  private String myTypeScriptServiceDirectory;
  private boolean myCompilerEnabled;
  private final boolean myTrackChanges = true;
  /**
   * Defaults to true, so unless it is turned off the compiler service builds its process using
   * tsconfig files.
   */
  private boolean myUseConfig = true;
  private boolean myUseMainFile;
  private String myMainFilePath;
  private boolean myHasOutDirectory;
  private String myOutDirectory;
  private boolean myGenerateSourceMap;
  private String myTypeScriptCompilerParams;

  public TypeScriptCompilerSettings(Project project) {
    myProject = project;
  }

  public static TypeScriptCompilerSettings getSettings(Project project) {
    return ServiceManager.getService(project, TypeScriptCompilerSettings.class);
  }

  public static boolean acceptFileType(FileType fileType) {
    // Wraps the array in a list on each call and searches it with equals.
    return Arrays.asList(TypeScriptUtil.TYPESCRIPT_FILE_TYPES).contains(fileType);
  }

  /** This build has only the language service, no older compiler service. */
  public static boolean useNewTypeScriptService(Project project) {
    return true;
  }

  /** The lib folder of a TypeScript package folder, where the service finds typescript.js. */
  public static String getOSDependTypeScriptServicesPathByDirectory(String directory) {
    // For example, "/opt/ts" becomes "/opt/ts/lib" on Unix and "\opt\ts\lib" on Windows. The
    // directory is not checked.
    return FileUtil.toSystemDependentName(directory + "/lib");
  }

  public String getTypeScriptServiceDirectoryOrDefault() {
    // A set directory wins even if it doesn't exist. The lookup result is not cached.
    if (myTypeScriptServiceDirectory != null) return myTypeScriptServiceDirectory;
    File typescript = NodeDetectionUtil.findInstalledPackage(myProject, "typescript", "lib/typescript.js");
    // Null when no TypeScript package is found, so callers must handle a missing directory.
    return typescript == null ? null : typescript.getPath();
  }

  public void setTypeScriptServiceDirectory(String directory) {
    // Passing null brings back the looked-up default.
    myTypeScriptServiceDirectory = directory;
  }

  public String getNodeInterpreter() {
    return myNodeInterpreter;
  }

  public void setNodeInterpreter(String nodeInterpreter) {
    myNodeInterpreter = nodeInterpreter;
  }

  public boolean isCompilerEnabled() {
    return myCompilerEnabled;
  }

  public void setCompilerEnabled(boolean compilerEnabled) {
    myCompilerEnabled = compilerEnabled;
  }

  /** Compile on change: the compiler is on and set to track changes. */
  public boolean isCompilerEnabledAndNeedTrackChanges() {
    // myTrackChanges is final and true, so this always equals isCompilerEnabled.
    return myCompilerEnabled && myTrackChanges;
  }

  public boolean isUseConfigForCompiler() {
    return myUseConfig;
  }

  public void setUseConfigForCompiler(boolean useConfig) {
    // The compiler service picks this up only when it next starts its process.
    myUseConfig = useConfig;
  }

  public boolean isUseMainFile() {
    return myUseMainFile;
  }

  public String getMainFilePath() {
    return myMainFilePath;
  }

  public boolean isHasOutDirectory() {
    return myHasOutDirectory;
  }

  public String getOutDirectory() {
    return myOutDirectory;
  }

  public boolean isGenerateSourceMap() {
    return myGenerateSourceMap;
  }

  public String getTypeScriptCompilerParams() {
    return myTypeScriptCompilerParams;
  }
}
