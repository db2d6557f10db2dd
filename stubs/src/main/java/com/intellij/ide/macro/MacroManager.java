// Stand-in for the host IDE's MacroManager: expands the file and project macros from a data context
// ($FilePath$, $FileName$, $FileNameWithoutExtension$, $FileDir$, $ProjectFileDir$).
package com.intellij.ide.macro;

import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.List;
import java.util.function.Function;

public final class MacroManager {
  private static final MacroManager INSTANCE = new MacroManager();
  /**
   * Only these five macros are known here, so $ProjectName$, $ProjectPath$ and any other
   * placeholder stay in the text as written, unlike the IDE's manager, which expands every
   * registered macro, those included.
   */
  private final List<Macro> myMacros = List.of(
    fileMacro("FilePath", VirtualFile::getPath), fileMacro("FileName", VirtualFile::getName),
    fileMacro("FileNameWithoutExtension", VirtualFile::getNameWithoutExtension),
    fileMacro("FileDir", file -> file.getParent().getPath()), new Macro() {
      @Override
      public String getName() {
        return "ProjectFileDir";
      }

      @Override
      public String expand(DataContext dataContext) {
        Project project = CommonDataKeys.PROJECT.getData(dataContext);
        return project == null ? null : FileUtil.toSystemDependentName(project.getBasePath());
      }
    });

  public static MacroManager getInstance() {
    return INSTANCE;
  }

  private static Macro fileMacro(String name, Function<VirtualFile, String> value) {
    return new Macro() {
      @Override
      public String getName() {
        return name;
      }

      @Override
      public String expand(DataContext dataContext) {
        VirtualFile file = CommonDataKeys.VIRTUAL_FILE.getData(dataContext);
        return file == null ? null : FileUtil.toSystemDependentName(value.apply(file));
      }
    };
  }

  /**
   * The first queue holds the macros that ask the user for a value; there are none here, so that pass
   * leaves the text as it is. A macro with no value in the context becomes "".
   */
  public String expandMacrosInString(String str, boolean firstQueueExpand, DataContext dataContext)
    throws Macro.ExecutionCancelledException {
    if (str == null || firstQueueExpand) return str;
    for (Macro macro : myMacros) {
      String placeholder = "$" + macro.getName() + "$";
      if (str.contains(placeholder)) {
        String value = macro.expand(dataContext);
        str = str.replace(placeholder, value == null ? "" : value);
      }
    }
    return str;
  }
}
