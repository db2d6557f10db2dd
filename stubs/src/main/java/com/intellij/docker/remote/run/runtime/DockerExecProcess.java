// Stand-in for the host's process of a Docker container: attached output as streams, exit code from the wait call.
package com.intellij.docker.remote.run.runtime;

import com.github.dockerjava.api.DockerClient;
import com.github.dockerjava.api.async.ResultCallback;
import com.github.dockerjava.api.command.WaitContainerResultCallback;
import com.github.dockerjava.api.model.Frame;
import com.github.dockerjava.api.model.StreamType;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

public class DockerExecProcess extends Process {
  private final DockerClient myClient;
  private final String myContainerId;
  private final PipedInputStream myStdout = new PipedInputStream(1 << 16);
  private final PipedInputStream myStderr = new PipedInputStream(1 << 16);
  private final PipedOutputStream myStdoutSink;
  private final PipedOutputStream myStderrSink;
  private final ResultCallback.Adapter<Frame> myCallback = new ResultCallback.Adapter<>() {
    @Override
    public void onNext(Frame frame) {
      try {
        OutputStream sink = frame.getStreamType() == StreamType.STDERR ? myStderrSink : myStdoutSink;
        sink.write(frame.getPayload());
        sink.flush();
      }
      catch (IOException ignored) {
      }
    }

    @Override
    public void onComplete() {
      closeSinks();
      super.onComplete();
    }

    @Override
    public void onError(Throwable throwable) {
      closeSinks();
      super.onError(throwable);
    }
  };
  private volatile Integer myExitCode;

  private DockerExecProcess(DockerClient client, String containerId) throws IOException {
    myClient = client;
    myContainerId = containerId;
    myStdoutSink = new PipedOutputStream(myStdout);
    myStderrSink = new PipedOutputStream(myStderr);
  }

  public static class Factory {
    public static DockerExecProcess newProcess(DockerClient client, String machineName, String containerId, String dockerHost,
                                               boolean attached) {
      try {
        return new DockerExecProcess(client, containerId);
      }
      catch (IOException e) {
        throw new IllegalStateException(e);
      }
    }
  }

  /** Receives the frames of the container's attached output. */
  public ResultCallback<Frame> getCallback() {
    return myCallback;
  }

  public String getContainerId() {
    return myContainerId;
  }

  private void closeSinks() {
    try {
      myStdoutSink.close();
      myStderrSink.close();
    }
    catch (IOException ignored) {
    }
  }

  @Override
  public OutputStream getOutputStream() {
    return OutputStream.nullOutputStream();
  }

  @Override
  public InputStream getInputStream() {
    return myStdout;
  }

  @Override
  public InputStream getErrorStream() {
    return myStderr;
  }

  @Override
  public int waitFor() {
    if (myExitCode == null) myExitCode = myClient.waitContainerCmd(myContainerId).exec(new WaitContainerResultCallback()).awaitStatusCode();
    return myExitCode;
  }

  @Override
  public int exitValue() {
    if (myExitCode == null) throw new IllegalThreadStateException("Container " + myContainerId + " is running");
    return myExitCode;
  }

  @Override
  public void destroy() {
    myClient.killContainerCmd(myContainerId).exec();
  }
}
