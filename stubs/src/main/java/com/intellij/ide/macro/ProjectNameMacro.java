// Stand-in for the host IDE's $ProjectName$ macro.
package com.intellij.ide.macro;

import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.project.Project;

public class ProjectNameMacro extends Macro {
  @Override
  public String getName() {
    return "ProjectName";
  }

  @Override
  public String expand(DataContext dataContext) {
    Project project = CommonDataKeys.PROJECT.getData(dataContext);
    return project == null ? null : project.getName();
  }
}
