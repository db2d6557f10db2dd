// Stand-in for the host IDE's $ProjectFileDir$ macro.
package com.intellij.ide.macro;

import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.project.Project;

public class ProjectFileDirMacro extends Macro {
  @Override
  public String getName() {
    return "ProjectFileDir";
  }

  @Override
  public String expand(DataContext dataContext) {
    Project project = CommonDataKeys.PROJECT.getData(dataContext);
    return project == null ? null : project.getBasePath();
  }
}
