// Stand-in for the host IDE's ColoredProcessHandler: an OS process handler for a console (no colour codes here).
package com.intellij.execution.process;

public class ColoredProcessHandler extends OSProcessHandler {
  public ColoredProcessHandler(Process process, String commandLine) {
    super(process, commandLine);
  }
}
