/*
 * Builds the TypeScript tool window manager for a project and hands it out through a static
 * lookup. The manager gets three toolbar actions: compile the files open in the editor, compile
 * all, and restart the compiler service. The constructor creates these actions, which resolve the
 * compiler service only when clicked. It also registers the manager with the project's disposer so
 * the manager's lifetime ends with the project. getToolWindow(Project) returns null when the
 * service lookup yields no instance.
 */
package com.intellij.lang.typescript.compiler;

import com.intellij.icons.AllIcons;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.service.JSLanguageServiceAnnotationResult;
import com.intellij.lang.javascript.service.ui.JSLanguageServiceToolWindowManager;
import com.intellij.lang.typescript.compiler.action.TypeScriptCompileAllAction;
import com.intellij.lang.typescript.compiler.action.TypeScriptCompileCurrentAction;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.containers.ContainerUtil;

import icons.JavaScriptLanguageIcons;

import java.util.Collection;

import org.jetbrains.annotations.Nullable;

public class TypeScriptToolWindowProvider {
  private final JSLanguageServiceToolWindowManager myToolWindow;

  @Nullable
  public static JSLanguageServiceToolWindowManager getToolWindow(Project project) {
    // The service lookup may yield null, and that null is passed straight back to the caller
    // instead of being treated as an error.
    TypeScriptToolWindowProvider service = ServiceManager.getService(project, TypeScriptToolWindowProvider.class);
    return service == null ? null : service.getToolWindow();
  }

  public TypeScriptToolWindowProvider(final Project project) {
    // The compiler service is looked up on each click rather than captured here, so the action
    // does nothing while no service exists and picks up a service created later.
    AnAction restartAction = new AnAction(JSBundle.message("typescript.service.action.restart"), JSBundle.message("typescript.service.action.restart"), AllIcons.Javaee.UpdateRunningApplication) {
      @Override
      public void actionPerformed(AnActionEvent e) {
        TypeScriptCompilerService service = TypeScriptCompilerService.getService(project);
        if (service != null) {
          service.restartService(false);
        }
      }
    };
    // Changes the compile-current action in two ways: it compiles the files selected in open
    // editors, ignoring the data context, and it logs results as current-file errors rather than
    // project errors.
    TypeScriptCompileCurrentAction typeScriptCompileCurrentAction = new TypeScriptCompileCurrentAction() {
      @Override
      protected VirtualFile[] getFiles(Project project, DataContext context) {
        return FileEditorManager.getInstance(project).getSelectedFiles();
      }

      @Override
      protected void logErrors(JSLanguageServiceToolWindowManager toolWindowManager, Collection<JSLanguageServiceAnnotationResult> infos) {
        // Copying into an immutable list hands the tool window a snapshot that later changes to
        // infos cannot affect.
        toolWindowManager.logCurrentErrors(ContainerUtil.immutableList(ContainerUtil.newArrayList(infos)), true);
      }
    };
    myToolWindow = new JSLanguageServiceToolWindowManager(project, "TypeScript", "reference.tool.windows.typescript", JavaScriptLanguageIcons.Typescript.TypeScript_Compiler, typeScriptCompileCurrentAction, new TypeScriptCompileAllAction(), restartAction);
    // With the project as the disposal parent, the manager is disposed when the project closes.
    Disposer.register(project, myToolWindow);
  }

  public JSLanguageServiceToolWindowManager getToolWindow() {
    return myToolWindow;
  }
}
