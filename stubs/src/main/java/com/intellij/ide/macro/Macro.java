// Stand-in for the host IDE's Macro: a $Name$ expanded from a DataContext.
package com.intellij.ide.macro;

import com.intellij.openapi.actionSystem.DataContext;

public abstract class Macro {
  public abstract String getName();

  public String getDescription() {
    return getName();
  }

  public abstract String expand(DataContext dataContext) throws ExecutionCancelledException;

  public static class ExecutionCancelledException extends Exception {
  }
}
