/*
 * Adds nothing to TypeScriptCompilerService except a constructor that passes the project and
 * settings on. Instances therefore also register with the project for disposal.
 */
package com.intellij.lang.typescript.compiler.compilerService;

import com.intellij.lang.typescript.compiler.TypeScriptCompilerService;
import com.intellij.lang.typescript.compiler.TypeScriptCompilerSettings;
import com.intellij.openapi.project.Project;

/**
 * The older compiler service, which needs a clean command before each compilation. This build
 * ships only the language service, so nothing extends it.
 */
public abstract class TypeScriptCompilerServiceImpl extends TypeScriptCompilerService {
  protected TypeScriptCompilerServiceImpl(Project project, TypeScriptCompilerSettings settings) {
    super(project, settings);
  }
}
