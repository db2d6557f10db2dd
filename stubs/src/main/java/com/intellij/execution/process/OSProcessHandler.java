// Stand-in for the host IDE's OSProcessHandler: reads stdout/stderr on threads and hands text to listeners.
package com.intellij.execution.process;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.util.io.BaseOutputReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

public class OSProcessHandler extends ProcessHandler {
  protected final Process myProcess;

  public OSProcessHandler(GeneralCommandLine commandLine) throws ExecutionException {
    myProcess = commandLine.createProcess();
  }

  public OSProcessHandler(Process process) {
    myProcess = process;
  }

  public Process getProcess() {
    return myProcess;
  }

  protected BaseOutputReader.Options readerOptions() {
    return BaseOutputReader.Options.BLOCKING;
  }

  @Override
  public void startNotify() {
    super.startNotify();
    BaseOutputReader.Options options = readerOptions();
    Thread out = reader(myProcess.getInputStream(), ProcessOutputTypes.STDOUT, options);
    Thread err = reader(myProcess.getErrorStream(), ProcessOutputTypes.STDERR, options);
    Thread waiter = new Thread(() -> {
      try {
        int code = myProcess.waitFor();
        out.join();
        err.join();
        notifyProcessTerminated(code);
      }
      catch (InterruptedException ignored) {
      }
    }, "process waiter");
    waiter.setDaemon(true);
    waiter.start();
  }

  private Thread reader(InputStream stream, com.intellij.openapi.util.Key type, BaseOutputReader.Options options) {
    Thread thread = new Thread(() -> {
      try (Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = reader.read()) != -1) {
          if (c == '\n' || !options.splitToLines()) {
            if (c != '\n' || options.withSeparators()) line.append((char)c);
            notifyTextAvailable(line.toString(), type);
            line.setLength(0);
          }
          else if (c != '\r') {
            line.append((char)c);
          }
        }
        if (line.length() > 0) notifyTextAvailable(line.toString(), type);
      }
      catch (IOException ignored) {
      }
    }, "process reader " + type);
    thread.setDaemon(true);
    thread.start();
    return thread;
  }

  @Override
  public void destroyProcess() {
    myProcess.descendants().forEach(ProcessHandle::destroy);
    myProcess.destroy();
  }

  @Override
  public OutputStream getProcessInput() {
    return myProcess.getOutputStream();
  }
}
