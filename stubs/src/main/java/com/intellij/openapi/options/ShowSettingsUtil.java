// Stand-in for the host IDE's ShowSettingsUtil: there is no Settings dialog here; the page is built,
// initialised, and its title printed.
package com.intellij.openapi.options;

import com.intellij.openapi.project.Project;

public class ShowSettingsUtil {
  private static final ShowSettingsUtil INSTANCE = new ShowSettingsUtil();

  public static ShowSettingsUtil getInstance() {
    return INSTANCE;
  }

  public boolean editConfigurable(Project project, Configurable configurable, Runnable advancedInitialization) {
    configurable.createComponent();
    advancedInitialization.run();
    System.out.println("[Settings] " + configurable.getDisplayName());
    // Always true; the host IDE tells whether OK closed it.
    return true;
  }
}
