// Stand-in for the host IDE's BaseOSProcessHandler: reads an OS process's output lines on threads and reports its end.
package com.intellij.execution.process;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.util.Key;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.concurrent.Future;

public class BaseOSProcessHandler extends ProcessHandler {
  protected final Process myProcess;
  protected final String myCommandLine;
  private final Charset myCharset;

  public BaseOSProcessHandler(Process process, String commandLine, Charset charset) {
    myProcess = process;
    myCommandLine = commandLine;
    myCharset = charset != null ? charset : Charset.defaultCharset();
  }

  public Process getProcess() {
    return myProcess;
  }

  public String getCommandLine() {
    return myCommandLine;
  }

  @Override
  protected void startProcessing() {
    Future<?> stdout = read(myProcess.getInputStream(), ProcessOutputTypes.STDOUT);
    Future<?> stderr = read(myProcess.getErrorStream(), ProcessOutputTypes.STDERR);
    ApplicationManager.getApplication().executeOnPooledThread(() -> {
      int exitCode;
      try {
        exitCode = myProcess.waitFor();
        stdout.get();
        stderr.get();
      }
      catch (Exception e) {
        exitCode = myProcess.exitValue();
      }
      notifyProcessTerminated(exitCode);
    });
  }

  private Future<?> read(InputStream stream, Key<Object> outputType) {
    return ApplicationManager.getApplication().executeOnPooledThread(() -> {
      try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, myCharset))) {
        String line;
        while ((line = reader.readLine()) != null) {
          notifyTextAvailable(line + "\n", outputType);
        }
      }
      catch (IOException ignored) {
        // the stream was closed: the process is gone
      }
    });
  }

  @Override
  protected void destroyProcessImpl() {
    myProcess.destroy();
  }
}
