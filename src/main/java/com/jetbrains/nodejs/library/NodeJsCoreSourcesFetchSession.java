/*
 * Starts a node process that runs a bundled loader script with its debugger on a free port, waits
 * for the loader's ready line on stdout, then connects a headless V8 client to that port. Through
 * that client it lists the loaded scripts and writes the core-module ones into the output
 * directory, with their function wrapper stripped. For a remote interpreter the loader is copied
 * to the remote host and run through the remote interpreter manager; for a local one it runs from
 * a fresh temporary working directory. createCommandLine sets myWorkingDirectory or myRemoteFile,
 * and the cleanup in fetchSourcesSync deletes that file or directory, so it must run first.
 * MyProcessListener passes readiness from the process output thread to the calling thread through
 * a latch.
 */
package com.jetbrains.nodejs.library;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.KillableColoredProcessHandler;
import com.intellij.execution.process.OSProcessHandler;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.execution.process.ScriptRunnerUtil;
import com.intellij.javascript.nodejs.NodeFileTransfer;
import com.intellij.javascript.nodejs.NodeJSRemoteInterpreterManager;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreter;
import com.intellij.javascript.nodejs.interpreter.remote.NodeJsRemoteInterpreter;
import com.intellij.javascript.nodejs.library.NodeJsCoreModulesCatalog;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.CharsetToolkit;
import com.intellij.util.Consumer;
import com.intellij.util.TimeoutUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.net.NetUtils;
import com.jetbrains.nodejs.execution.NodeRemoteContext;
import com.jetbrains.nodejs.util.NodeJsCodeLocator;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.v8.StandaloneHeadlessV8VmKt;
import org.jetbrains.v8.V8Vm;

/**
 * Launches node with debugger enabled, attaches to it through socket, gathers Node core module sources and terminates
 * the node
 */
public class NodeJsCoreSourcesFetchSession {
  private static final Logger LOG = NodeJsCoreLibraryConfigurator.LOG;
  /**
   * Closing text of the function wrapper around each script's source; refine strips it only when
   * findPrefixToRemove also finds a matching opening.
   */
  private static final String CONTENT_SUFFIX = "});";
  private final Project myProject;
  private final NodeJsInterpreter myInterpreter;
  private final File myOutputDir;
  /**
   * Null for a local interpreter; every local/remote branch in this class tests it.
   */
  private final NodeRemoteContext myRemoteContext;
  /**
   * Set only for local runs, by createCommandLine, and deleted after the run.
   */
  private File myWorkingDirectory;
  /**
   * Remote path of the copied loader script, set only for remote runs by createCommandLine, and
   * deleted on the remote host after the run.
   */
  private String myRemoteFile;

  public NodeJsCoreSourcesFetchSession(@NotNull Project project, @NotNull NodeJsInterpreter interpreter, @NotNull File outputDir)
    throws ExecutionException {
    myProject = project;
    myInterpreter = interpreter;
    myOutputDir = outputDir;
    myRemoteContext = createRemoteContext(project, interpreter);
  }

  /**
   * Returns null for non-remote interpreters; a remote one whose context cannot be created fails
   * with createContext's ExecutionException. A null context selects the local paths for the
   * command line and for cleanup.
   */
  @Nullable
  private static NodeRemoteContext createRemoteContext(@NotNull Project project, @NotNull NodeJsInterpreter interpreter)
    throws ExecutionException {
    NodeJsRemoteInterpreter remoteInterpreter = NodeJsRemoteInterpreter.tryCast(interpreter);
    if (remoteInterpreter == null) {
      return null;
    }

    return NodeRemoteContext.createContext(
      project,
      remoteInterpreter.getRemoteUrl(),
      null,
      NodeRemoteContext.NoPluginReaction.message
    );
  }

  /**
   * Fetches with blocking, in the invoking thread.
   */
  public void fetchSourcesSync() throws IOException, ExecutionException {
    long startNanoTime = System.nanoTime();
    // The same port goes into the --debug argument and the V8 connection; for remote runs it is
    // also passed to the remote process handler.
    int debugPort = NetUtils.findAvailableSocketPort();

    // Must precede the try block, because the finally cleanup reads the working directory or
    // remote file that this call sets; if it throws, nothing is started or cleaned up.
    GeneralCommandLine commandLine = createCommandLine(debugPort);
    LOG.info("Running " + commandLine.getCommandLineString());

    ProcessHandler handler;
    NodeJsRemoteInterpreter remoteInterpreter = NodeJsRemoteInterpreter.tryCast(myInterpreter);
    if (remoteInterpreter != null) {
      NodeJSRemoteInterpreterManager remoteMgr = NodeJSRemoteInterpreterManager.getInstance();
      if (remoteMgr == null) {
        throw new ExecutionException(NodeJSRemoteInterpreterManager.noRemoteNodeInterpreterPluginMessage());
      }
      try {
        handler = remoteMgr.createProcessHandler(myProject, commandLine, remoteInterpreter.getRemoteUrl(), debugPort, -1);
      }
      catch (InterruptedException e) {
        throw new ExecutionException(e);
      }
    }
    else {
      handler = new KillableColoredProcessHandler(commandLine);
    }
    // The listener is added before startNotify so that no early stdout, including the ready line,
    // is missed.
    MyProcessListener processListener = new MyProcessListener();
    ((OSProcessHandler)handler).addProcessListener(processListener);
    ((OSProcessHandler)handler).startNotify();

    // The debugger is attached only after the loader prints READY_MESSAGE on stdout, for at most
    // 60 seconds. Node is stopped and the temporary files deleted whether or not that succeeds.
    try {
    processListener.awaitReady();

    attachDebuggerSync(debugPort);
    }
    finally {
    terminateSync(((OSProcessHandler)handler));
    if (myRemoteContext != null) {
      myRemoteContext.getManager().getFileTransfer(myProject, myRemoteContext.getRemoteSdkAdditionalData())
        .deleteRemote(myRemoteFile);
    }
    else {
      FileUtil.delete(myWorkingDirectory);
    }
    }

    // Reached only if both waits and the writes succeeded; any exception skips this log after
    // cleanup.
    LOG.info("Done in " + TimeoutUtil.getDurationMillis(startNanoTime) + " ms" + ", located in " + myOutputDir.getAbsolutePath());
  }

  private static void terminateSync(@NotNull OSProcessHandler processHandler) {
    // Passes a 2000 ms timeout for the process to stop.
    ScriptRunnerUtil.terminateProcessHandler(processHandler, 2000, null);
  }

  private void attachDebuggerSync(int debugPort) throws IOException, ExecutionException {
    InetSocketAddress socketAddress = new InetSocketAddress(InetAddress.getLoopbackAddress(), debugPort);
    // Connects to the loopback address even for remote runs.
    Promise<V8Vm> vmPromise = StandaloneHeadlessV8VmKt.createStandaloneHeadlessV8Vm(socketAddress);

    // Counted down once, either by a rejection through errorConsumer or by a successful script
    // listing.
    CountDownLatch latch = new CountDownLatch(1);
    Ref<Throwable> errorRef = Ref.create();

    Consumer<Throwable> errorConsumer = error -> {
      // A rejection with a null reason is still recorded as an error, so the later check does not
      // mistake it for success.
      errorRef.set(error != null ? error : new Throwable("undefined error"));
      latch.countDown();
    };

    List<Pair<String, String>> scripts = ContainerUtil.newArrayList();

    //noinspection unchecked
    vmPromise.rejected(errorConsumer)
             .processed(vm -> {
               // No countDown here, so a null VM ends the wait only by rejection or by the
               // 120-second timeout.
               if (vm == null) {
                 LOG.info("Cannot connect to V8 VM, see detailed error message");
               }
               else {
                 LOG.info("Connected to V8 VM " + vm.getVmVersion());

                 StandaloneHeadlessV8VmKt.listScripts(vm).rejected(errorConsumer).processed(new Consumer<List<? extends Pair<String, String>>>() {
                   @Override
                   public void consume(List<? extends Pair<String, String>> result) {
                     if (result != null) {
                       LOG.info("listed " + result.size() + " scripts");
                       // Scripts are added before the countDown, so the calling thread reads the
                       // full list after await returns.
                       scripts.addAll(result);
                       latch.countDown();
                     }
                     else {
                       LOG.info("Cannot list scripts, see detailed error message");
                     }
                   }
                 });
               }
             });


    boolean success;
    try {
      // Waits at most 60 + 60 = 120 seconds for the connection and the listing together.
      success = latch.await(60 + 60, TimeUnit.SECONDS);
    }
    catch (InterruptedException e) {
      throw new ExecutionException("Failed to fetch node core modules: interrupted");
    }
    // The timeout is checked before the error, so a timed-out wait is reported as a timeout even
    // if an error arrived later.
    Throwable error = errorRef.get();
    if (!success) {
      throw new ExecutionException("Failed to fetch node core modules: timed out");
    }
    else if (error != null) {
      throw new ExecutionException("Failed to fetch node core modules", error);
    }

    // Each pair holds a script name and its source; names that pass shouldSaveScript become file
    // names directly under myOutputDir.
    for (Pair<String, String> script : scripts) {
      if (shouldSaveScript(script.getFirst())) {
        File outFile = new File(myOutputDir, script.first);
        String content = refine(script.second);
        FileUtil.writeToFile(outFile, content);
      }
    }
  }

  private static boolean shouldSaveScript(@NotNull String filename) {
    // only scripts without a path are saved
    if (StringUtil.containsChar(filename, '/') || StringUtil.containsChar(filename, '\\')) {
      return false;
    }

    // For "fs.js" the module name is "fs"; if the catalog includes it, the file is saved whatever
    // its first character.
    String moduleName = FileUtil.getNameWithoutExtension(filename);
    if (NodeJsCoreModulesCatalog.INSTANCE.isIncludedCoreModule(moduleName)) {
      return true;
    }

    // ignore internal modules
    return !filename.startsWith("_");
  }

  private static String refine(@NotNull String source) {
    String trimSource = source.trim();
    String prefix = findPrefixToRemove(trimSource);
    // For "(function (exports, require, module) {\n  body\n});" the prefix runs through the first
    // "\n", so the result is "  body\n". Without the prefix or the "});" suffix, only the trimmed
    // source is returned.
    if (prefix != null && trimSource.endsWith(CONTENT_SUFFIX)) {
      return trimSource.substring(prefix.length(), trimSource.length() - CONTENT_SUFFIX.length());
    }
    return trimSource;
  }

  @Nullable
  private static String findPrefixToRemove(@NotNull String source) {
    String start = "(function (";
    // The match is exact, so a source that differs in spacing from "(function (" keeps its
    // wrapper.
    if (!source.startsWith(start)) {
      return null;
    }

    int paramsStartInd = start.length();
    int paramsEndInd = source.indexOf(")", paramsStartInd);

    if (paramsEndInd == -1) {
      return null;
    }

    String params = source.substring(paramsStartInd, paramsEndInd);
    // Only wrappers whose parameter list mentions require are treated as module wrappers.
    if (!params.contains("require")) {
      return null;
    }

    int openBraceInd = source.indexOf('{', paramsEndInd + 1);
    if (openBraceInd == -1) {
      return null;
    }

    String between = source.substring(paramsEndInd + 1, openBraceInd);
    // Only whitespace may sit between ')' and '{'; anything else means this is not the wrapper
    // header.
    if (!between.trim().isEmpty()) {
      return null;
    }
    // extend the prefix over whitespace after '{' up to and including the line break
    int lastPrefixCharInd = openBraceInd + 1;
    for (lastPrefixCharInd = openBraceInd + 1; lastPrefixCharInd < source.length(); lastPrefixCharInd++) {
      char ch = source.charAt(lastPrefixCharInd);
      if (ch == '\n') {
        break;
      }
      else if (!Character.isWhitespace(ch)) {
        // Steps back so that the prefix ends at the last whitespace before the code that shares
        // the brace's line.
        lastPrefixCharInd--;
        break;
      }
    }
    // If only whitespace follows '{' up to the end of the source, no prefix is returned and the
    // source is kept whole.
    if (lastPrefixCharInd >= source.length()) {
      return null;
    }

    return source.substring(0, lastPrefixCharInd + 1);
  }

  @NotNull
  private GeneralCommandLine createCommandLine(int debugPort) throws IOException, ExecutionException {
    GeneralCommandLine commandLine = new GeneralCommandLine();
    if (myRemoteContext == null) {
      myWorkingDirectory = createWorkingDirectory();
      commandLine.setWorkDirectory(myWorkingDirectory.getAbsolutePath());
    }
    else {
      commandLine.setWorkDirectory(myRemoteContext.getRemoteWorkingDirectory());
    }

    commandLine.setCharset(CharsetToolkit.UTF8_CHARSET);
    // Uses the environment a console-launched process would get.
    commandLine.withParentEnvironmentType(GeneralCommandLine.ParentEnvironmentType.CONSOLE);
    String exePath = myRemoteContext != null
                     ? myRemoteContext.getRemoteInterpreterPath()
                     : NodeJsLocalInterpreter.cast(myInterpreter).getInterpreterSystemDependentPath();



    commandLine.setExePath(exePath);
    // Stderr is merged into stdout, so the listener's STDOUT branch also sees node's error output.
    commandLine.setRedirectErrorStream(true);
    // Enables node's debugger on debugPort, which attachDebuggerSync connects to afterwards.
    commandLine.addParameter("--debug=" + debugPort);

    File script = NodeJsCodeLocator.getFileRelativeToJsDir("node-core-modules/node-core-modules-loader.js");
    if (myRemoteContext != null) {
      NodeFileTransfer transfer = myRemoteContext.getManager().getFileTransfer(myProject, myRemoteContext.getRemoteSdkAdditionalData());
      // The loader's content is sent to a temporary file in the remote working directory; the
      // returned remote path is both the script argument and what cleanup deletes.
      myRemoteFile = transfer.copyToRemoteTmpFile(
        myRemoteContext.getRemoteWorkingDirectory(),
        "node-core-modules-loader.js",
        FileUtil.loadFile(script)
      );
      commandLine.addParameter(myRemoteFile);
    }
    else {
      commandLine.addParameter(script.getAbsolutePath());
    }

    // The public core module names follow the script path as its arguments.
    commandLine.addParameters(NodeJsCoreModulesCatalog.INSTANCE.getPublicCoreModules());

    return commandLine;
  }

  @NotNull
  private static File createWorkingDirectory() throws IOException {
    // A temporary directory used only as node's working directory, deleted in fetchSourcesSync's
    // finally block.
    return FileUtil.createTempDirectory("intellij-node-core-modules-", null, true);
  }

  private static class MyProcessListener extends ProcessAdapter {

    private static final String READY_MESSAGE = "@debugger: core modules loaded, ready for communication";
    /**
     * StringBuffer because onTextAvailable appends from the output thread while awaitReady calls
     * isReady from the caller; buffering also finds a ready line split across output chunks.
     */
    private final StringBuffer myStdOutBuffer = new StringBuffer();
    private final CountDownLatch myReadyLatch = new CountDownLatch(1);

    public void onTextAvailable(ProcessEvent event, Key outputType) {
      if (outputType == ProcessOutputTypes.STDOUT) {
        String text = StringUtil.notNullize(event.getText());
        // Once ready, output is logged chunk by chunk and no longer buffered.
        if (myReadyLatch.getCount() == 0L) {
          logOutput(text);
        }
        else {
          myStdOutBuffer.append(text);
          if (isReady()) {
            myReadyLatch.countDown();
            logOutput(myStdOutBuffer.toString());
          }
        }
      }
    }

    private static void logOutput(@NotNull String stdout) {
      LOG.info("[stdout] " + StringUtil.trimEnd(stdout, "\n"));
    }

    public void processTerminated(ProcessEvent event) {
      LOG.info("Process terminated with exit code " + event.getExitCode());
      // Releases awaitReady at once when node exits, instead of waiting out the 60 seconds.
      myReadyLatch.countDown();
    }

    private boolean isReady() {
      return myStdOutBuffer.indexOf(READY_MESSAGE) >= 0;
    }

    public boolean awaitReady() throws ExecutionException {
      try {
        // Waits at most 60 seconds for the ready line or for termination.
        boolean ready = myReadyLatch.await(60, TimeUnit.SECONDS);
        if (!ready) {
          throw new ExecutionException("Cannot fetch core modules: timed out");
        }

        // The latch is also counted down when the process terminates, so a node that dies before
        // READY_MESSAGE fails here at once.
        if (!isReady()) {
          throw new ExecutionException("Not ready for core modules configuration: node terminated");
        }
        return false;
      }
      catch (InterruptedException e) {
        throw new ExecutionException(e);
      }
    }
  }
}
