// Stand-in for the host IDE's $UnixSeparators$ macro (it converts its argument; without one it expands to nothing).
package com.intellij.ide.macro;

import com.intellij.openapi.actionSystem.DataContext;

public class UnixSeparatorsMacro extends Macro {
  @Override
  public String getName() {
    return "UnixSeparators";
  }

  @Override
  public String expand(DataContext dataContext) {
    return null;
  }
}
