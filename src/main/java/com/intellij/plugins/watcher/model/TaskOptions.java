/*
 * Holds the settings of one watcher task: the program with its arguments, working directory and
 * environment, output filters, behaviour flags, and the scope name and file extension that decide
 * which files the task applies to. getFileType turns the extension string into a registered file
 * type, first by extension and then by file type name. getFileScope intersects the named scope
 * with an inner scope that accepts only files of that type, and getOutputSettings looks up a task
 * consumer by the same type. equals, hashCode and createCopy let callers compare and duplicate
 * option sets. Because the inner scope resolves the file type again on every check, changing the
 * extension also changes what an existing scope accepts.
 */
package com.intellij.plugins.watcher.model;

import com.intellij.execution.configuration.EnvironmentVariablesData;
import com.intellij.ide.util.scopeChooser.ScopeChooserUtils;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.fileTypes.UnknownFileType;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.plugins.watcher.config.BackgroundTaskConsumer;
import com.intellij.plugins.watcher.config.FileTypeBackgroundTaskConsumer;
import com.intellij.plugins.watcher.problems.FwOutputSettings;
import com.intellij.plugins.watcher.util.TaskUtils;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.tools.FilterInfo;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TaskOptions {
  private String name;
  private String description;

  private String myProgram;
  private String myArguments;
  private String myWorkingDir;

  /**
   * New options start with syntax checking, immediate sync and root-only tracking on, and with
   * output taken from somewhere other than stdout.
   */
  private boolean myCheckSyntaxErrors = true;
  private boolean myImmediateSync = true;
  private boolean myTrackOnlyRoot = true;
  private boolean myOutputFromStdout = false;

  private String myScopeName;
  private String myFileExtension;
  private String myOutput;

  /**
   * The default exit-code behaviour is ERROR, so an options object is never without a value here.
   */
  private ExitCodeBehavior myExitCodeBehavior = ExitCodeBehavior.ERROR;

  /**
   * Both defaults are non-null, and equals, hashCode and createCopy read these two fields without
   * null checks, so callers must keep them non-null.
   */
  private EnvironmentVariablesData myEnvData = EnvironmentVariablesData.DEFAULT;
  private FilterInfo[] myOutputFilters = new FilterInfo[0];

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getProgram() {
    return myProgram;
  }

  /**
   * Null becomes an empty string and separators become '/', so "C:\tools\run.exe" is stored as
   * "C:/tools/run.exe"; calling this again on a stored value leaves it unchanged.
   */
  public void setProgram(String program) {
    myProgram = FileUtil.toSystemIndependentName(StringUtil.notNullize(program));
  }

  public void setArguments(String arguments) {
    myArguments = arguments;
  }

  public String getArguments() {
    return myArguments;
  }

  public void setWorkingDir(String workingDir) {
    myWorkingDir = workingDir;
  }

  public String getWorkingDir() {
    return myWorkingDir;
  }

  public void setTrackOnlyRoot(boolean trackOnlyRoot) {
    myTrackOnlyRoot = trackOnlyRoot;
  }

  public boolean isTrackOnlyRoot() {
    return myTrackOnlyRoot;
  }

  public void setScopeName(String scopeName) {
    myScopeName = scopeName;
  }

  public String getScopeName() {
    return myScopeName;
  }

  /**
   * The value may list several extensions separated by ';'; getFileType uses only the first one
   * for the extension lookup.
   */
  public void setFileExtension(String fileMask) {
    myFileExtension = fileMask;
  }

  @Nullable
  public String getFileExtension() {
    return myFileExtension;
  }

  public void setOutput(String output) {
    myOutput = output;
  }

  public String getOutput() {
    return myOutput;
  }

  public boolean isOutputFromStdout() {
    return myOutputFromStdout;
  }

  public void setOutputFromStdout(boolean outputFromStdout) {
    myOutputFromStdout = outputFromStdout;
  }

  public void setEnvData(@NotNull EnvironmentVariablesData envData) {
    myEnvData = envData;
  }

  @NotNull
  public EnvironmentVariablesData getEnvData() {
    return myEnvData;
  }

  public FilterInfo[] getOutputFilters() {
    return myOutputFilters;
  }

  /**
   * createCopy reads this array's length and copies each element, so the array and its elements
   * are expected to be non-null.
   */
  public void setOutputFilters(FilterInfo[] outputFilters) {
    myOutputFilters = outputFilters;
  }

  @NotNull
  public ExitCodeBehavior getExitCodeBehavior() {
    return myExitCodeBehavior;
  }

  public void setExitCodeBehavior(@NotNull ExitCodeBehavior exitCodeBehavior) {
    myExitCodeBehavior = exitCodeBehavior;
  }

  public boolean isCheckSyntaxErrors() {
    return myCheckSyntaxErrors;
  }

  public void setCheckSyntaxErrors(boolean checkSyntaxErrors) {
    myCheckSyntaxErrors = checkSyntaxErrors;
  }

  public boolean isImmediateSync() {
    return myImmediateSync;
  }

  public void setImmediateSync(boolean immediateSync) {
    myImmediateSync = immediateSync;
  }

  /**
   * Every field is compared, and the output filters are compared element by element through
   * Arrays.equals, which relies on FilterInfo.equals.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    TaskOptions options = (TaskOptions)o;

    if (myOutputFromStdout != options.myOutputFromStdout) return false;
    if (myTrackOnlyRoot != options.myTrackOnlyRoot) return false;
    if (myCheckSyntaxErrors != options.myCheckSyntaxErrors) return false;
    if (myImmediateSync != options.myImmediateSync) return false;
    if (description != null ? !description.equals(options.description) : options.description != null) return false;
    if (myArguments != null ? !myArguments.equals(options.myArguments) : options.myArguments != null) return false;
    if (!myEnvData.equals(options.myEnvData)) return false;
    if (myExitCodeBehavior != options.myExitCodeBehavior) return false;
    if (myFileExtension != null ? !myFileExtension.equals(options.myFileExtension) : options.myFileExtension != null) return false;
    if (myOutput != null ? !myOutput.equals(options.myOutput) : options.myOutput != null) return false;
    if (!Arrays.equals(myOutputFilters, options.myOutputFilters)) return false;
    if (myProgram != null ? !myProgram.equals(options.myProgram) : options.myProgram != null) return false;
    if (myScopeName != null ? !myScopeName.equals(options.myScopeName) : options.myScopeName != null) return false;
    if (myWorkingDir != null ? !myWorkingDir.equals(options.myWorkingDir) : options.myWorkingDir != null) return false;
    if (name != null ? !name.equals(options.name) : options.name != null) return false;

    return true;
  }

  /**
   * Uses the same fields as equals, folded with a multiplier of 31, with each boolean adding 1 or
   * 0, so equal options always produce equal hash codes.
   */
  @Override
  public int hashCode() {
    int result = name != null ? name.hashCode() : 0;
    result = 31 * result + (description != null ? description.hashCode() : 0);
    result = 31 * result + (myProgram != null ? myProgram.hashCode() : 0);
    result = 31 * result + (myArguments != null ? myArguments.hashCode() : 0);
    result = 31 * result + (myWorkingDir != null ? myWorkingDir.hashCode() : 0);
    result = 31 * result + (myCheckSyntaxErrors ? 1 : 0);
    result = 31 * result + (myImmediateSync ? 1 : 0);
    result = 31 * result + (myTrackOnlyRoot ? 1 : 0);
    result = 31 * result + (myOutputFromStdout ? 1 : 0);
    result = 31 * result + (myScopeName != null ? myScopeName.hashCode() : 0);
    result = 31 * result + (myFileExtension != null ? myFileExtension.hashCode() : 0);
    result = 31 * result + (myOutput != null ? myOutput.hashCode() : 0);
    result = 31 * result + (myExitCodeBehavior != null ? myExitCodeBehavior.hashCode() : 0);
    result = 31 * result + myEnvData.hashCode();
    result = 31 * result + (myOutputFilters != null ? Arrays.hashCode(myOutputFilters) : 0);
    return result;
  }

  /**
   * Strings, flags and the enum are set directly, and setProgram only re-normalizes an already
   * normalized path. The environment data object is shared with the copy, not duplicated.
   */
  public TaskOptions createCopy() {
    TaskOptions result = new TaskOptions();
    result.setName(name);
    result.setDescription(description);
    result.setProgram(myProgram);
    result.setArguments(myArguments);
    result.setWorkingDir(myWorkingDir);
    result.setCheckSyntaxErrors(myCheckSyntaxErrors);
    result.setImmediateSync(myImmediateSync);
    result.setTrackOnlyRoot(myTrackOnlyRoot);
    result.setOutputFromStdout(myOutputFromStdout);
    result.setScopeName(myScopeName);
    result.setFileExtension(myFileExtension);
    result.setOutput(myOutput);
    result.setExitCodeBehavior(myExitCodeBehavior);
    result.setEnvData(myEnvData);

    // Each filter is copied through its own createCopy, so editing a filter in the copy leaves
    // this object's filters unchanged.
    FilterInfo[] copy = new FilterInfo[myOutputFilters.length];
    for (int i = 0; i < myOutputFilters.length; i++) {
      copy[i] = myOutputFilters[i].createCopy();
    }
    result.setOutputFilters(copy);

    return result;
  }

  @Override
  public String toString() {
    // Environment data and output filters are not included in this text.
    return "TaskOptions{" +
           "name='" + name + '\'' +
           ", description='" + description + '\'' +
           ", myProgram='" + myProgram + '\'' +
           ", myArguments='" + myArguments + '\'' +
           ", myWorkingDir='" + myWorkingDir + '\'' +
           ", myCheckSyntaxErrors=" + myCheckSyntaxErrors +
           ", myImmediateSync=" + myImmediateSync +
           ", myTrackOnlyRoot=" + myTrackOnlyRoot +
           ", myOutputFromStdout=" + myOutputFromStdout +
           ", myScopeName='" + myScopeName + '\'' +
           ", myFileExtension='" + myFileExtension + '\'' +
           ", myOutput='" + myOutput + '\'' +
           ", myExitCodeBehavior=" + myExitCodeBehavior +
           '}';
  }

  @NotNull
  public GlobalSearchScope getFileScope(@NotNull Project project) {
    // The named scope is narrowed to files of the configured type, so a task only sees files that
    // are both inside the chosen scope and of that type.
    GlobalSearchScope scope = ScopeChooserUtils.findScopeByName(project, myScopeName);
    return scope.intersectWith(new FileTypeScope());
  }

  @NotNull
  public FileType getFileType() {
    // A null or empty extension means no type, and the inner scope then accepts no file.
    if (StringUtil.isEmpty(myFileExtension)) {
      return UnknownFileType.INSTANCE;
    }

    // A special marker type, matched case-insensitively against its default extension, stands for
    // files of any type.
    if (TaskUtils.FAKE_ANY_FILE_TYPE.getDefaultExtension().equalsIgnoreCase(myFileExtension)) {
      return TaskUtils.FAKE_ANY_FILE_TYPE;
    }

    String extension = myFileExtension;
    // For "js;ts", idx is 2 and only "js" is looked up. Because the check is idx > 0, a value that
    // starts with ';' is looked up unchanged.
    int idx = extension.indexOf(';');
    if (idx > 0) {
      extension = extension.substring(0, idx);
    }

    // first search by extension
    FileType type = FileTypeManager.getInstance().getFileTypeByExtension(extension);
    if (type != UnknownFileType.INSTANCE) {
      return type;
    }

    // This fallback matches the whole stored string, not the part cut at ';', against each
    // registered type's name, ignoring case.
    FileType typeByName = ContainerUtil.find(FileTypeManager.getInstance().getRegisteredFileTypes(),
                                             t -> myFileExtension.equalsIgnoreCase(t.getName()));
    return typeByName != null ? typeByName : UnknownFileType.INSTANCE;
  }

  @NotNull
  public FwOutputSettings getOutputSettings() {
    FileTypeBackgroundTaskConsumer taskConsumer = BackgroundTaskConsumer.findConsumerByFileType(getFileType());
    FwOutputSettings outputSettings = null;
    if (taskConsumer != null) {
      outputSettings = taskConsumer.getOutputSettings();
    }
    return ObjectUtils.notNull(outputSettings, FwOutputSettings.DEFAULT);
  }

  /**
   * A non-static inner scope that calls the outer getFileType() on every contains check, so it
   * always follows the current extension value.
   */
  private class FileTypeScope extends GlobalSearchScope {
    @Override
    public boolean contains(@NotNull VirtualFile file) {
      FileType fileType = getFileType();
      // The any-type marker accepts every file and the unknown type accepts none. Otherwise the
      // file's type must be the same instance as the resolved type.
      if (fileType == TaskUtils.FAKE_ANY_FILE_TYPE) return true;
      if (fileType == UnknownFileType.INSTANCE) return false;
      return file.getFileType() == fileType;
    }

    /**
     * Returning 0 means this scope puts no order on files.
     */
    public int compare(@NotNull VirtualFile file1, @NotNull VirtualFile file2) {
      return 0;
    }

    /**
     * Module content is always searched and library files never are; this is what the narrowed
     * scope returned by getFileScope allows.
     */
    public boolean isSearchInModuleContent(@NotNull Module aModule) {
      return true;
    }

    public boolean isSearchInLibraries() {
      return false;
    }
  }

  /**
   * Choices for the task's exit-code behaviour, each with the text returned by getDisplayName.
   */
  public enum ExitCodeBehavior {
    ALWAYS("Always"),
    ERROR("Error"),
    NEVER("Never"),
    ;

    private final String myDisplayName;

    ExitCodeBehavior(String name) {
      myDisplayName = name;
    }

    public String getDisplayName() {
      return myDisplayName;
    }
  }
}
