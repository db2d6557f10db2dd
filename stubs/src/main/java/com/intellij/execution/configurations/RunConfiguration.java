// Stand-in for the host IDE's RunConfiguration.
package com.intellij.execution.configurations;

import com.intellij.openapi.project.Project;

public interface RunConfiguration {
  Project getProject();

  String getName();
}
