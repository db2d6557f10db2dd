/*
 * Narrows the compile-all action to the files handed to it, walking them in the given order
 * instead of walking the whole scope.
 */
package com.intellij.lang.typescript.compiler.action;

import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Processor;

import icons.JavaScriptLanguageIcons;

/**
 * Compiles the files that getFiles gives, one by one, instead of the whole scope or its configs.
 */
public class TypeScriptCompileCurrentAction extends TypeScriptCompileAllAction {
  public TypeScriptCompileCurrentAction() {
    super("Compile Current File", "Compile the current TypeScript file", JavaScriptLanguageIcons.Typescript.CompileCurrentFile2);
  }

  @Override
  protected boolean canSkipIterateAll() {
    return false;
  }

  @Override
  protected void iterateFilesForCompile(Project project, ProgressIndicator indicator, Processor<VirtualFile> processor, VirtualFile[] files) {
    // A null array compiles nothing.
    if (files == null) return;
    for (VirtualFile file : files) {
      // When the processor returns false, the loop stops and the remaining files stay uncompiled.
      if (!processor.process(file)) break;
    }
  }
}
