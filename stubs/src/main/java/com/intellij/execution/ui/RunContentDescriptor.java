// Stand-in for the host IDE's RunContentDescriptor: one console tab of the Run tool window.
package com.intellij.execution.ui;

import com.intellij.execution.process.ProcessHandler;

public class RunContentDescriptor {
  private final ProcessHandler myProcessHandler;
  private final String myDisplayName;

  public RunContentDescriptor(ProcessHandler processHandler, String displayName) {
    myProcessHandler = processHandler;
    myDisplayName = displayName;
  }

  public ProcessHandler getProcessHandler() {
    return myProcessHandler;
  }

  public String getDisplayName() {
    return myDisplayName;
  }
}
