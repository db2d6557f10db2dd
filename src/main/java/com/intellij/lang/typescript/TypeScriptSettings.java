/*
 * Project-level switches for which TypeScript files see each other, fetched as a project service
 * through getSettings. Both fields are final and set to true, so both getters always return true.
 */
package com.intellij.lang.typescript;

import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;

/**
 * The project's TypeScript language settings.
 */
public class TypeScriptSettings {
  private final boolean myEnabledConfig = true;
  private final boolean myCheckReferencePaths = true;

  public static TypeScriptSettings getSettings(Project project) {
    // Returns the single instance the service manager keeps for this project.
    return ServiceManager.getService(project, TypeScriptSettings.class);
  }

  /** Whether tsconfig files decide which files see each other. */
  public boolean isEnabledConfig() {
    return myEnabledConfig;
  }

  /** Whether files included through /// references count as included by a config. */
  public boolean isCheckReferencePaths() {
    return myCheckReferencePaths;
  }
}
