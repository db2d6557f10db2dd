// Stand-in for the host IDE's process handler that can kill its process outright.
package com.intellij.execution.process;

public class KillableColoredProcessHandler extends OSProcessHandler {
  public KillableColoredProcessHandler(Process process, String commandLine) {
    super(process, commandLine);
  }
}
