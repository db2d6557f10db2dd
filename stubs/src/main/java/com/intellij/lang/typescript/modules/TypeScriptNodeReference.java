// Stand-in for the JavaScript plug-in's TypeScriptNodeReference (the folder search it hands on).
package com.intellij.lang.typescript.modules;

import com.intellij.openapi.project.Project;

public class TypeScriptNodeReference {
  public static class TypeScriptNodeModuleDirectorySearchProcessor {
    public TypeScriptNodeModuleDirectorySearchProcessor(Project project) {
    }
  }
}
