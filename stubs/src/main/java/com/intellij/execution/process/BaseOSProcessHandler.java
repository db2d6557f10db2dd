// Stand-in for the host IDE's BaseOSProcessHandler: reads an OS process's output lines on threads and reports its end.
package com.intellij.execution.process;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.util.Key;
import com.intellij.util.io.BaseOutputReader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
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

  /** How output is read: here always whole lines, with their separator unless the options drop it. */
  protected BaseOutputReader.Options readerOptions() {
    return BaseOutputReader.Options.BLOCKING;
  }

  @Override
  public OutputStream getProcessInput() {
    return myProcess.getOutputStream();
  }

  @Override
  protected void startProcessing() {
    // readLine drops each line's separator, so this stub adds "\n" to every line, even a last line
    // the process ended without one; the IDE's reader never adds a separator that was not written.
    String separator = readerOptions().withSeparators() ? "\n" : "";
    Future<?> stdout = read(myProcess.getInputStream(), ProcessOutputTypes.STDOUT, separator);
    Future<?> stderr = read(myProcess.getErrorStream(), ProcessOutputTypes.STDERR, separator);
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

  private Future<?> read(InputStream stream, Key<Object> outputType, String separator) {
    return ApplicationManager.getApplication().executeOnPooledThread(() -> {
      try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, myCharset))) {
        String line;
        while ((line = reader.readLine()) != null) {
          notifyTextAvailable(line + separator, outputType);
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
