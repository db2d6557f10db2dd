/*
 * Adds a before-run step that runs the TypeScript compile-all action before a run configuration
 * starts, and can stop the launch when the compile reports errors. createTask offers the step only
 * for non-default projects whose compiler is enabled, and configureTask edits the task's
 * fail-on-error flag through a dialog. executeTask runs a subclass of the compile-all action on
 * the UI thread, limited to compile-on-save configs inside the compile scope. It then waits on a
 * semaphore that the action's release callback raises, and reads an error flag that the action's
 * logging overrides set.
 */
package com.intellij.lang.typescript.compiler.action.before;

import com.intellij.execution.BeforeRunTaskProvider;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.service.JSLanguageServiceAnnotationResult;
import com.intellij.lang.javascript.service.ui.JSLanguageServiceToolWindowManager;
import com.intellij.lang.typescript.compiler.TypeScriptCompilerService;
import com.intellij.lang.typescript.compiler.TypeScriptCompilerSettings;
import com.intellij.lang.typescript.compiler.action.TypeScriptCompileAllAction;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfig;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.concurrency.Semaphore;
import com.intellij.util.containers.ContainerUtil;

import icons.JavaScriptLanguageIcons;

import java.util.Collection;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TypeScriptCompileBeforeRunTaskProvider extends BeforeRunTaskProvider<TypeScriptCompileBeforeRunTask> {
  /**
   * Key that ties saved tasks to this provider; getId returns it.
   */
  public static final Key<TypeScriptCompileBeforeRunTask> ID = Key.create("TypeScript.Before.Run");

  @Override
  public Key<TypeScriptCompileBeforeRunTask> getId() {
    return ID;
  }

  @Nullable
  @Override
  public Icon getIcon() {
    return JavaScriptLanguageIcons.Typescript.CompileCurrentFile2;
  }

  @Override
  public String getName() {
    return JSBundle.message("typescript.compiler.before.run");
  }

  @Override
  public String getDescription(TypeScriptCompileBeforeRunTask task) {
    return getName();
  }

  @Override
  public boolean isConfigurable() {
    return true;
  }

  @Nullable
  @Override
  public TypeScriptCompileBeforeRunTask createTask(RunConfiguration runConfiguration) {
    Project project = runConfiguration.getProject();
    // Returning null means no task is created, both here and when the compiler is disabled.
    if (project == null || project.isDefault()) {
      return null;
    }

    if (!TypeScriptCompilerSettings.getSettings(project).isCompilerEnabled()) {
      return null;
    }

    return new TypeScriptCompileBeforeRunTask();
  }

  @Override
  public boolean configureTask(RunConfiguration runConfiguration, TypeScriptCompileBeforeRunTask task) {
    Project project = runConfiguration.getProject();
    // The dialog starts from the task's current flag, and the task changes only when the dialog is
    // confirmed, which is also what the return value reports.
    TypeScriptCompileBeforeTaskDialog dialog = new TypeScriptCompileBeforeTaskDialog(project, task.isFailOnError());
    if (dialog.showAndGet()) {
      task.setFailOnError(dialog.isFailOnError());
      return true;
    }
    return false;
  }

  @Override
  public boolean canExecuteTask(RunConfiguration configuration, TypeScriptCompileBeforeRunTask task) {
    return true;
  }

  @Override
  public boolean executeTask(DataContext context,
                             RunConfiguration configuration,
                             ExecutionEnvironment env,
                             final TypeScriptCompileBeforeRunTask task) {

    final Project project = configuration.getProject();

    // If the compiler was turned off after the task was added, the run goes ahead without
    // compiling.
    if (!TypeScriptCompilerSettings.getSettings(project).isCompilerEnabled())
      return true;

    // A Ref holder lets the anonymous action subclass write the flag that this method reads after
    // the wait.
    final Ref<Boolean>  hasErrors = Ref.create(false);
    final Semaphore targetDone = new Semaphore();
    // The permit is taken before compiling starts, so the waitFor below blocks until release()
    // gives it back.
    targetDone.down();
    ApplicationManager.getApplication().invokeAndWait(new Runnable() {
      @Override
      public void run() {
        new TypeScriptCompileAllAction() {
          @NotNull
          @Override
          protected Collection<TypeScriptConfig> getConfigsForProcessing(Project project, TypeScriptCompilerService service) {
            // Keeps only configs that compile on save and whose config file the compile scope
            // accepts; a config with compile-on-save off is dropped even if it is in scope.
            Collection<TypeScriptConfig> toProcess = super.getConfigsForProcessing(project, service);
            final GlobalSearchScope scope = TypeScriptCompilerService.getCompileScope(project);
            return toProcess.stream()
                            .filter(
                              config -> config.isCompileOnSave() &&
                                        scope.accept(config.getConfigFile())
                            ).collect(Collectors.toList());
          }

          @Override
          protected void release() {
            // Signals the waiting executeTask that the action has finished.
            targetDone.up();
          }

          @Override
          protected void cleanCompilerCache(@NotNull ProgressIndicator indicator, TypeScriptCompilerService service) {
            // the compiler cache is kept when compiling before a run
          }

          @Override
          protected void logErrors(JSLanguageServiceToolWindowManager manager, Collection<JSLanguageServiceAnnotationResult> infos) {
            // Passes the manager a copy of the results as an immutable list, together with
            // whatever value the error flag holds at this point.
            manager.logProjectErrors(ContainerUtil.<JSLanguageServiceAnnotationResult>immutableList(ContainerUtil.<JSLanguageServiceAnnotationResult>newArrayList(infos)),
                    hasErrors.get());
          }

          @Override
          protected void logErrors(Collection<JSLanguageServiceAnnotationResult> infos, TypeScriptCompilerService compilerService) {
            // Only the category "error" sets the flag, so warnings alone never block the run; the
            // loop stops at the first error, and every result is still passed on to the
            // superclass.
            if(!infos.isEmpty())
            {
              for(JSLanguageServiceAnnotationResult info : infos)
              {
                if("error".equals(info.getCategory()))
                {
                  hasErrors.set(true);
                  break;
                }
              }
            }
            super.logErrors(infos, compilerService);
          }
        }
          .runCompile(project, context);
      }

    }, ModalityState.NON_MODAL);
    // Waits at most 40000 ms; on timeout the result below is decided by whatever the flag held at
    // that moment.
    targetDone.waitFor(TimeUnit.SECONDS.toMillis(40));
    // Blocks the run only when fail-on-error is set and an error was seen; with fail-on-error off,
    // errors still return true.
    return !(task.isFailOnError() && hasErrors.get());
  }

}
