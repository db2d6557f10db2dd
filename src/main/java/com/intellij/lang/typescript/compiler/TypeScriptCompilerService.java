/*
 * Keeps one service process per project behind the instance lock. getProcess creates it lazily
 * through the subclass's createService, and the sendCommand methods route commands to it.
 * restartService swaps it for a new one, and dispose stops it. The instance registers with the
 * project, so the process stops when the project closes; from then on getProcess returns null,
 * which the callers here treat as nothing to send. Subclasses supply the service and the compile,
 * update and annotation requests.
 */
package com.intellij.lang.typescript.compiler;

import com.intellij.lang.javascript.service.JSLanguageService;
import com.intellij.lang.javascript.service.JSLanguageServiceAnnotationResult;
import com.intellij.lang.javascript.service.JSLanguageServiceCommandResultProcessor;
import com.intellij.lang.javascript.service.JSLanguageServiceResultContainer;
import com.intellij.lang.javascript.service.JSLanguageServiceUpdateContext;
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceCommand;
import com.intellij.lang.javascript.service.ui.JSLanguageServiceToolWindowManager;
import com.intellij.lang.typescript.compiler.compilerService.protocol.commands.TypeScriptServiceCommandClean;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfig;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigUtil;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.GlobalSearchScope;

import java.util.List;
import java.util.concurrent.Future;

/**
 * The project's TypeScript compiler service: owns the service process, started on first use, and
 * the tool window it reports to.
 */
public abstract class TypeScriptCompilerService implements Disposable {
  protected final Project myProject;
  protected final TypeScriptCompilerSettings mySettings;
  protected final JSLanguageServiceToolWindowManager myToolWindowManager;
  /**
   * Guarded by this. It is null until first use and again after a restart or dispose.
   */
  private JSLanguageService myProcess;

  protected TypeScriptCompilerService(Project project, TypeScriptCompilerSettings settings) {
    myProject = project;
    mySettings = settings;
    myToolWindowManager = TypeScriptToolWindowProvider.getToolWindow(project);
    // Ties dispose to the project's lifetime.
    Disposer.register(project, this);
  }

  public static TypeScriptCompilerService getService(Project project) {
    return ServiceManager.getService(project, TypeScriptCompilerService.class);
  }

  public static GlobalSearchScope getCompileScope(Project project) {
    // Covers project content only, leaving libraries out.
    return GlobalSearchScope.projectScope(project);
  }

  /** Paths go to the service with '/' separators. */
  public static String normalizeNameAndPath(String path) {
    // For example, "C:\src\a.ts" becomes "C:/src/a.ts".
    return path == null ? null : FileUtil.toSystemIndependentName(path);
  }

  /** Starts the service on first use; null once the project is disposed. */
  public synchronized JSLanguageService getProcess() {
    if (myProcess == null && !myProject.isDisposed()) {
      // The use-config flag is read only here, so changing the setting takes effect at the next
      // restart.
      myProcess = createService(mySettings.isUseConfigForCompiler());
    }
    return myProcess;
  }

  /** Stops the service and starts a new one; without force only a service already started is restarted. */
  public void restartService(boolean force) {
    JSLanguageService old;
    // The swap happens under the lock, but disposal runs outside it, so getProcess callers aren't
    // blocked while the old process stops. A caller in between may already start the new process,
    // and the final getProcess then returns that one.
    synchronized (this) {
      old = myProcess;
      myProcess = null;
    }
    if (old != null) Disposer.dispose(old);
    // With force false and nothing started yet, nothing starts here; the first command will start
    // the process.
    if (old != null || force) getProcess();
  }

  public <T> Future<T> sendCommand(JSLanguageServiceCommand command, JSLanguageServiceCommandResultProcessor<T> processor) {
    JSLanguageService process = getProcess();
    // The future is null when no process can be had, so callers must check for it.
    return process == null ? null : process.execute(command, processor);
  }

  public void sendCommand(JSLanguageServiceCommand command) {
    JSLanguageService process = getProcess();
    // No result processor is passed, so any answer is dropped.
    if (process != null) process.executeNoBlocking(command, null);
  }

  /** The id of the tsconfig that compiles the file, or null when none does. */
  public String getCompilerId(VirtualFile file) {
    TypeScriptConfig config = TypeScriptConfigUtil.getConfigForFile(myProject, file);
    // The id is the config file's normalized path, the same one getConfigIdByConfig produces.
    return config == null ? null : TypeScriptCompilerConfigUtil.getConfigIdByConfig(config);
  }

  public JSLanguageServiceToolWindowManager getToolWindowManager() {
    return myToolWindowManager;
  }

  /**
   * Called under the lock from getProcess, with the compiler's use-config setting.
   */
  protected abstract JSLanguageService createService(boolean useConfig);

  public abstract void sendCleanCommandToCompiler(TypeScriptServiceCommandClean command);

  public abstract Future<List<JSLanguageServiceAnnotationResult>> updateFilesAndGetErrors(TypeScriptCompileInfoBuilder.FileHighlightingInfo info,
                                                                                          boolean useCache);

  public abstract void addFileToCompileQueue(List<VirtualFile> files);

  public abstract Future<Boolean> update(JSLanguageServiceUpdateContext context);

  public abstract Future<JSLanguageServiceResultContainer> compileFileAndGetErrors(VirtualFile file);

  public abstract Future<JSLanguageServiceResultContainer> compileConfigProjectAndGetErrors(TypeScriptConfig config);

  @Override
  public synchronized void dispose() {
    // A later getProcess starts a fresh process again unless the project is disposed.
    if (myProcess != null) Disposer.dispose(myProcess);
    myProcess = null;
  }
}
