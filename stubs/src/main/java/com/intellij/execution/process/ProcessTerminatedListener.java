// Stand-in for the host IDE's ProcessTerminatedListener: reports a process's exit code as system text.
package com.intellij.execution.process;

public final class ProcessTerminatedListener {
  public static void attach(ProcessHandler handler) {
    handler.addProcessListener(new ProcessListener() {
      @Override
      public void processTerminated(ProcessEvent event) {
        handler.notifyTextAvailable("\nProcess finished with exit code " + event.getExitCode() + "\n", ProcessOutputTypes.SYSTEM);
      }
    });
  }
}
