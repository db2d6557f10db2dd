// Stand-in for the host's ScriptRunnerUtil: stops a process, killing it when it outlives the timeout.
package com.intellij.execution.process;

public final class ScriptRunnerUtil {
  private ScriptRunnerUtil() {
  }

  public static void terminateProcessHandler(ProcessHandler processHandler, long millisTimeout, String commandLine) {
    if (processHandler.isProcessTerminated()) {
      return;
    }
    processHandler.destroyProcess();
    if (!processHandler.waitFor(millisTimeout) && processHandler instanceof OSProcessHandler) {
      ((OSProcessHandler)processHandler).getProcess().destroyForcibly();
      processHandler.waitFor(millisTimeout);
    }
  }
}
