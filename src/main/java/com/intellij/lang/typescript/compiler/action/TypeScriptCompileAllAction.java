/*
 * Compiles TypeScript in a cancellable background task and logs the diagnostics to the tool
 * window. It saves all documents, pushes the current project state to the compiler service, then
 * either compiles every tsconfig or walks the TypeScript files one by one. Diagnostics are
 * collected in an ordered set and logged later on the event thread. In per-file mode, paths the
 * service reports as compiled are remembered so that files already covered are skipped. Each
 * compile is preceded by a clean command and waits up to 60 seconds; a failure stops the rest, but
 * everything collected so far is still logged.
 */
package com.intellij.lang.typescript.compiler.action;

import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.library.JSLibraryUtil;
import com.intellij.lang.javascript.service.JSLanguageServiceAnnotationResult;
import com.intellij.lang.javascript.service.JSLanguageServiceResultContainer;
import com.intellij.lang.javascript.service.JSLanguageServiceUpdateContext;
import com.intellij.lang.javascript.service.ui.JSLanguageServiceToolWindowManager;
import com.intellij.lang.typescript.compiler.TypeScriptCompileInfoBuilder;
import com.intellij.lang.typescript.compiler.TypeScriptCompilerService;
import com.intellij.lang.typescript.compiler.TypeScriptCompilerSettings;
import com.intellij.lang.typescript.compiler.compilerService.TypeScriptCompilerServiceImpl;
import com.intellij.lang.typescript.compiler.compilerService.protocol.commands.TypeScriptServiceCommandClean;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfig;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigService;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.application.AccessToken;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.FileTypeIndex;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;

import icons.JavaScriptLanguageIcons;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TypeScriptCompileAllAction extends AnAction {
  /**
   * The logger uses a category string that is not this class's name, so debug output is switched
   * on through that category.
   */
  public static final Logger LOGGER = Logger.getInstance("#com.intellij.lang.javascript.compiler.JSLanguageExternalCompilerImpl");

  /**
   * One clean command instance is reused for every cleanCompilerCache call made by this action.
   */
  private TypeScriptServiceCommandClean myCommandClean = new TypeScriptServiceCommandClean(false);

  public TypeScriptCompileAllAction() {
    super(JSBundle.message("typescript.compiler.action.compile.all"),
          JSBundle.message("typescript.compiler.action.compile.all.description"),
          JavaScriptLanguageIcons.Typescript.CompileCurrentFile2);
  }

  public TypeScriptCompileAllAction(@Nullable String text, @Nullable String description, @Nullable Icon icon) {
    super(text, description, icon);
  }

  /**
   * Returns null here, meaning no explicit selection. The result is computed on the calling thread
   * and passed into the background compile.
   */
  @Nullable
  protected VirtualFile[] getFiles(Project project, @Nullable DataContext context) {
    // select files to compile
    return null;
  }

  @Override
  public synchronized void actionPerformed(AnActionEvent e) {
    final Project project = e.getProject();
    if (project == null) {
      return;
    }

    runCompile(project, e.getDataContext());
  }

  public void runCompile(@NotNull final Project project, @Nullable DataContext context) {
    // Saving first makes the files on disk match the editors, so the compiler reads the current
    // text.
    FileDocumentManager.getInstance().saveAllDocuments();
    // Files are chosen before the task starts, while editor and data-context state are read on the
    // calling thread.
    final VirtualFile[] files = getFiles(project, context);
    ProgressManager.getInstance().run(new Task.Backgroundable(project, "Compiling TypeScript Files", true) {

      @Override
      public void run(@NotNull ProgressIndicator indicator) {
        try {
          indicator.checkCanceled();
          // A user cancel surfaces as ProcessCanceledException and is swallowed so the task ends
          // quietly. release() below runs on every exit path.
          runCompile(indicator, project, files);
        }
        catch (ProcessCanceledException e) {
          // do nothing
        }
        finally {
          release();
        }
      }
    });
  }

  /**
   * Hook called in the finally block after every background run, including cancelled or failed
   * ones; it does nothing here.
   */
  protected void release() {

  }

  /**
   * Returning false forces per-file iteration even when the settings ask for config-based
   * compilation.
   */
  protected boolean canSkipIterateAll() {
    return true;
  }

  protected void runCompile(@NotNull ProgressIndicator indicator, Project project, @Nullable VirtualFile[] files) {

    // A LinkedHashSet keeps results in arrival order and drops results that compare equal.
    final Collection<JSLanguageServiceAnnotationResult> infos = ContainerUtil.newLinkedHashSet();

    TypeScriptCompilerService compilerService = TypeScriptCompilerService.getService(project);
    final GlobalSearchScope scope = TypeScriptCompilerService.getCompileScope(project);
    TypeScriptCompilerSettings settings = TypeScriptCompilerSettings.getSettings(project);

    // The service is updated before any compile so it works on the current files.
    updateServerFiles(indicator, project, compilerService);

    // In config mode each tsconfig is compiled and the per-file walk below is skipped entirely.
    if (canSkipIterateAll() && settings.isUseConfigForCompiler()) {
      processConfigs(project, indicator, compilerService, infos);

      indicator.checkCanceled();
      logErrors(infos, compilerService);
      return;
    }

    final boolean onlyMain = settings.isUseMainFile();

    // Holds system-independent paths reported as compiled. For example, if compiling a.ts reports
    // a.ts and b.ts as compiled, b.ts is skipped when the walk reaches it.
    final Set<String> processedFiles = ContainerUtil.newHashSet();

    iterateFilesForCompile(project, indicator, file -> {
      indicator.checkCanceled();

      // Returning true moves on to the next file; only false stops the walk.
      if (!TypeScriptCompilerSettings.acceptFileType(file.getFileType()) || !scope.accept(file)) {
        return true;
      }

      if(JSLibraryUtil.isProbableLibraryFile(file)) {
        return true;
      }


      // The skip and warning checks apply only after some file has been compiled, so the first
      // eligible file is always compiled.
      if (processedFiles.size() > 0) {
        String path = file.getCanonicalPath();
        if (path != null) {
          String normalizedPath = FileUtil.toSystemIndependentName(path);
          if (processedFiles.contains(normalizedPath)) {
            if (LOGGER.isDebugEnabled()) {
              LOGGER.debug("Action Compile: skip compile for " + file.getName());
            }
            return true;
          }
          // With the main-file setting, every eligible file not covered by an earlier compile gets
          // a warning at position 0 and is not compiled. If main.ts covered main.ts and util.ts,
          // then other.ts gets the warning.
          if (onlyMain) {
            infos.add(
              new JSLanguageServiceAnnotationResult(JSBundle.message("typescript.compiler.action.no.compile.message"), path,
                                                    "warning", 0, 0, 0, 0));
            if (LOGGER.isDebugEnabled()) {
              LOGGER.debug("Action Compile: skip and warning no compile for " + file.getName());
            }
            return true;
          }
        }
      }

      // compileFile returns false only after an exception, which ends the walk.
      return compileFile(project, file, indicator, compilerService, infos, processedFiles);
    }, files);

    indicator.checkCanceled();
    logErrors(infos, compilerService);
  }

  private static void updateServerFiles(ProgressIndicator indicator, Project project, TypeScriptCompilerService compilerService) {
    JSLanguageServiceUpdateContext context;
    // The update context is built under the read lock, but the service update runs after the lock
    // is released, so the lock is not held during the service call.
    AccessToken token = ApplicationManager.getApplication().acquireReadActionLock();
    try {
      context = TypeScriptCompileInfoBuilder.createUpdateContext(project);
    }
    finally {
      token.finish();
    }

    indicator.checkCanceled();
    compilerService.update(context);
    indicator.checkCanceled();
  }

  protected void logErrors(final Collection<JSLanguageServiceAnnotationResult> infos, TypeScriptCompilerService compilerService) {
    // Without a tool window manager the collected results are dropped.
    final JSLanguageServiceToolWindowManager toolWindow = compilerService.getToolWindowManager();
    if (toolWindow != null) {
      // The UI work is moved to the event thread, and the window is initialised before results are
      // written to it.
      ApplicationManager.getApplication().invokeLater(() -> {
        toolWindow.init();
        logErrors(toolWindow, infos);
      });
    }
  }

  protected void processConfigs(Project project, ProgressIndicator indicator, TypeScriptCompilerService compilerService, Collection<JSLanguageServiceAnnotationResult> infos) {
    Collection<TypeScriptConfig> collectedConfigs;

    // Configs are gathered under the read lock; compiling happens after the lock is released.
    AccessToken token = ApplicationManager.getApplication().acquireReadActionLock();
    try {
      collectedConfigs = getConfigsForProcessing(project, compilerService);
    }
    finally {
      token.finish();
    }

    for (TypeScriptConfig config : collectedConfigs) {
      // Stops at the first config that fails; results from earlier configs stay in infos.
      if (!compileConfig(project, indicator, compilerService, config, infos)) {
        return;
      }
    }
  }

  @NotNull
  protected Collection<TypeScriptConfig> getConfigsForProcessing(Project project, TypeScriptCompilerService compilerService) {
     // By default every config file the provider knows is compiled; subclasses can narrow the
     // list.
     return TypeScriptConfigService.Provider.getConfigFiles(project);
   }

  protected boolean compileConfig(Project project, ProgressIndicator indicator, TypeScriptCompilerService compilerService, TypeScriptConfig config, final Collection<JSLanguageServiceAnnotationResult> infos) {
    indicator.checkCanceled();
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("Action Compile: do compile for " + config.getConfigFile().getName());
    }


    try {
      // The compiler cache is cleaned before each config is compiled.
      cleanCompilerCache(indicator, compilerService);

      indicator.setText2(JSBundle.message("typescript.compiler.action.compile.all.compile.config", config.getConfigFile().getPath()));
      // A null future adds no results but still counts as success.
      Future<JSLanguageServiceResultContainer> errors = compilerService.compileConfigProjectAndGetErrors(config);

      if (errors != null) {
        // Waits at most 60 seconds. A timeout throws and is handled by the catch below, which
        // stops further configs.
        JSLanguageServiceResultContainer container = errors.get(60L, TimeUnit.SECONDS);
        if (container != null) {
          //noinspection unchecked
          infos.addAll(container.getCompiledResults());
        }
      }
    }
    catch (Exception e) {
      LOGGER.info(e.getMessage(), e);
      // Throws only if the user cancelled. Otherwise returning false stops at this config, and the
      // results collected so far are still logged.
      indicator.checkCanceled();
      return false;
    }
    return true;
  }


  protected void iterateFilesForCompile(Project project, ProgressIndicator indicator, Processor<VirtualFile> processor,
                                                    @Nullable VirtualFile[] files) {
    // Uses the same compile scope as runCompile.
    final GlobalSearchScope scope = TypeScriptCompilerService.getCompileScope(project);
    AccessToken token = ApplicationManager.getApplication().acquireReadActionLock();
    final Collection<VirtualFile> filesToIterate = ContainerUtil.newArrayList();

    try {
      // Files of every TypeScript file type are collected from the index under the read lock, then
      // processed after the lock is released.
      for (FileType fileType : TypeScriptUtil.TYPESCRIPT_FILE_TYPES) {
        filesToIterate.addAll(FileTypeIndex.getFiles(fileType, scope));
      }
    }
    finally {
      token.finish();
    }

    for (VirtualFile file : filesToIterate) {
      // Files under node_modules are dropped before they reach the processor.
      if (!TypeScriptUtil.isUnderNodeModules(file, project)) {
        if (!processor.process(file)) {
          break;
        }
      }
    }
  }

  protected void logErrors(final JSLanguageServiceToolWindowManager toolWindowManager, final Collection<JSLanguageServiceAnnotationResult> infos) {
    // Logs the results as project-wide errors.
    toolWindowManager.logProjectErrors(ContainerUtil.immutableList(ContainerUtil.newArrayList(infos)), true);
  }

  private boolean compileFile(final Project project, VirtualFile file, @NotNull ProgressIndicator indicator,
                              final TypeScriptCompilerService compilerService, final Collection<JSLanguageServiceAnnotationResult> infos,
                              final Collection<String> processedFiles) {
    indicator.checkCanceled();
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("Action Compile: do compile for " + file.getName());
    }

    // The cache is cleaned before every individual file compile.
    cleanCompilerCache(indicator, compilerService);
    indicator.setText2(JSBundle.message("typescript.compiler.action.compile.all.compile", file.getName()));

    try {
      Future<JSLanguageServiceResultContainer> errors = compilerService.compileFileAndGetErrors(file);

      if (errors != null) {
        // Same 60-second limit as config compilation; a timeout lands in the catch and stops the
        // walk.
        JSLanguageServiceResultContainer container = errors.get(60L, TimeUnit.SECONDS);
        // A file the service gave no result for is passed over, as in compileConfig.
        if (container == null) return true;
        //noinspection unchecked
        infos.addAll(container.getCompiledResults());

        // Paths are normalised the same way runCompile normalises canonical paths, so the later
        // contains check matches; empty entries are ignored.
        List<String> compiledFiles = container.getCompiledFiles();
        if (compiledFiles != null) {
          for (String compiledFile : compiledFiles) {
            if (!StringUtil.isEmpty(compiledFile)) {
              processedFiles.add(FileUtil.toSystemIndependentName(compiledFile));
            }
          }
        }
      }
    }
    catch (Exception e) {
      LOGGER.info(e.getMessage(), e);
      // Rethrows only if the user cancelled; otherwise the failure is logged and the walk stops.
      indicator.checkCanceled();
      return false;
    }
    return true;
  }

  protected void cleanCompilerCache(@NotNull ProgressIndicator indicator, TypeScriptCompilerService compilerService) {
    indicator.setText2(JSBundle.message("typescript.compiler.action.compile.all.clean"));

    // The clean command is sent only when the service is the TypeScriptCompilerServiceImpl
    // implementation; other implementations skip cleaning.
    if (compilerService instanceof TypeScriptCompilerServiceImpl) {
      compilerService.sendCleanCommandToCompiler(myCommandClean);
    }
  }
}
