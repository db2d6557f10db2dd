/*
 * Accepts update requests for a project and does nothing with them: the constructor keeps no
 * reference to the project and queueToUpdate has an empty body.
 */
package com.intellij.lang.typescript.tsconfig;

import com.intellij.openapi.project.Project;

/**
 * Keeps the project's TypeScript libraries (type roots of the configs) in step with the configs.
 * Libraries are not modelled in this build, so a queued update has nothing to refresh.
 */
public class TypeScriptConfigLibraryUpdater {
  public TypeScriptConfigLibraryUpdater(Project project) {
  }

  public void queueToUpdate() {
  }
}
