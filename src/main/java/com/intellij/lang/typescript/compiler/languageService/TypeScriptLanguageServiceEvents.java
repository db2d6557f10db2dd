/*
 * Builds protocol commands for editor events as a project service. Building a command sends
 * nothing; it is only handed back to the caller.
 */
package com.intellij.lang.typescript.compiler.languageService;

import com.intellij.lang.javascript.service.protocol.JSLanguageServiceCommand;
import com.intellij.lang.typescript.compiler.TypeScriptCompilerConfigUtil;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptFileWithConfigArgs;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptSimpleCommand;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

/**
 * Tells the service about editor events of the project.
 */
public class TypeScriptLanguageServiceEvents {
  public static TypeScriptLanguageServiceEvents getService(Project project) {
    return ServiceManager.getService(project, TypeScriptLanguageServiceEvents.class);
  }

  /** The service opens the file's project (its tsconfig, or the file alone). */
  public JSLanguageServiceCommand createOpenEditorCommand(VirtualFile file) {
    TypeScriptFileWithConfigArgs args = new TypeScriptFileWithConfigArgs();
    // The canonical path with '/' separators. tsConfig stays null, so no config is named.
    args.file = TypeScriptCompilerConfigUtil.normalizeNameAndPath(file);
    // It is a simple command, so the cache passes these args on unchanged.
    return new TypeScriptSimpleCommand("open", args);
  }
}
