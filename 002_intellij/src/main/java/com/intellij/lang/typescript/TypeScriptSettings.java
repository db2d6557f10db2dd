package com.intellij.lang.typescript;

import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;

/**
 * The project's TypeScript language settings.
 */
public class TypeScriptSettings {
  private boolean myEnabledConfig = true;
  private boolean myCheckReferencePaths = true;

  public static TypeScriptSettings getSettings(Project project) {
    return ServiceManager.getService(project, TypeScriptSettings.class);
  }

  /** Whether tsconfig files decide which files see each other. */
  public boolean isEnabledConfig() {
    return myEnabledConfig;
  }

  public void setEnabledConfig(boolean enabledConfig) {
    myEnabledConfig = enabledConfig;
  }

  /** Whether files included through /// references count as included by a config. */
  public boolean isCheckReferencePaths() {
    return myCheckReferencePaths;
  }

  public void setCheckReferencePaths(boolean checkReferencePaths) {
    myCheckReferencePaths = checkReferencePaths;
  }
}
