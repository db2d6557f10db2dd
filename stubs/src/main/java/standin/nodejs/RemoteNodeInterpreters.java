// Stand-in for the host's remote interpreter plug-in: its Node.js interpreter manager, with remote interpreters set up by URL.
package standin.nodejs;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.javascript.nodejs.NodeFileTransfer;
import com.intellij.javascript.nodejs.NodeJSRemoteInterpreterManager;
import com.intellij.openapi.project.Project;
import com.intellij.remote.RemoteSdkAdditionalData;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Runs on a remote interpreter go through a run configuration extension (Docker) here; the plug-in itself runs nothing. */
public class RemoteNodeInterpreters extends NodeJSRemoteInterpreterManager {
  private final Map<String, RemoteSdkAdditionalData> myInterpreters = new ConcurrentHashMap<>();

  /** Sets up a remote interpreter, as the interpreter settings do. */
  public void addInterpreter(String remoteUrl, RemoteSdkAdditionalData data) {
    myInterpreters.put(remoteUrl, data);
  }

  @Override
  public RemoteSdkAdditionalData getRemoteSdkAdditionalData(Project project, String remoteUrl) throws ExecutionException {
    RemoteSdkAdditionalData data = myInterpreters.get(remoteUrl);
    if (data == null) throw new ExecutionException("Remote Node.js interpreter not found: " + remoteUrl);
    return data;
  }

  @Override
  public ProcessHandler createProcessHandler(Project project, GeneralCommandLine commandLine, String remoteUrl, int debugPort, int extraPort)
    throws ExecutionException {
    // Always throws in this stub, whereas the plug-in's manager starts the command on the remote
    // interpreter and returns a handler for that process.
    throw new ExecutionException("Remote runs are not made by this stand-in");
  }

  @Override
  public NodeFileTransfer getFileTransfer(Project project, RemoteSdkAdditionalData data) throws ExecutionException {
    throw new ExecutionException("Remote file transfers are not made by this stand-in");
  }
}
