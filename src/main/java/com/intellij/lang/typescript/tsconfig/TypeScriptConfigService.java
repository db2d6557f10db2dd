/*
 * Declares the project's lookup of tsconfig files: which configs include a file, whether one file
 * may reference another, and a tracker of changes. The nested Provider lets code that holds only a
 * Project reach the registered implementation and forwards each static call to it unchanged.
 */
package com.intellij.lang.typescript.tsconfig;

import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Collection;

/**
 * The project's tsconfig files and which of them include a file.
 */
public interface TypeScriptConfigService {
  boolean isAccessible(VirtualFile scope, VirtualFile referenced);

  Collection<TypeScriptConfig> getConfigInclude(VirtualFile scopeFile);

  boolean isConfigInclude(VirtualFile scopeFile, TypeScriptConfig config);

  ModificationTracker getTracker();

  Collection<TypeScriptConfig> getConfigFiles();

  /** Static access to the project's service. */
  class Provider {
    /**
     * ServiceManager returns the implementation registered for this project under this interface.
     * Every Provider method starts here, so the lookup is repeated on each call and nothing is
     * cached in Provider itself.
     */
    public static TypeScriptConfigService get(Project project) {
      return ServiceManager.getService(project, TypeScriptConfigService.class);
    }

    public static Collection<TypeScriptConfig> getConfigFiles(Project project) {
      return get(project).getConfigFiles();
    }

    public static boolean isConfigInclude(Project project, VirtualFile scopeFile, TypeScriptConfig config) {
      return get(project).isConfigInclude(scopeFile, config);
    }

    public static boolean isAccessible(Project project, VirtualFile scope, VirtualFile referenced) {
      return get(project).isAccessible(scope, referenced);
    }
  }
}
