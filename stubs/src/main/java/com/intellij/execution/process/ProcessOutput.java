// Stand-in for the host's ProcessOutput: what a finished process wrote to stdout and stderr, and its exit code.
package com.intellij.execution.process;

public class ProcessOutput {
  private final StringBuffer myStdout = new StringBuffer();
  private final StringBuffer myStderr = new StringBuffer();
  private int myExitCode;

  public void appendStdout(String text) {
    myStdout.append(text);
  }

  public void appendStderr(String text) {
    myStderr.append(text);
  }

  public void setExitCode(int exitCode) {
    myExitCode = exitCode;
  }

  public String getStdout() {
    return myStdout.toString();
  }

  public String getStderr() {
    return myStderr.toString();
  }

  public int getExitCode() {
    return myExitCode;
  }
}
