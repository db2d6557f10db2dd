/*
 * Runs a JavaScript language service through a protocol object, starting its process in the
 * background and sending commands to it on a single-thread executor. The constructor registers a
 * low-memory hook and calls init. init starts the process on the executor, then reports the
 * connection or the start error to an optional tool window once the project is initialized. The
 * command methods run on the same executor, so they queue behind startup and run one at a time,
 * and each gives up unless the volatile state is STARTED. myLock guards the process handler and
 * the disposed flag, and stop tears everything down once, moving the state to DISPOSED.
 */
package com.intellij.lang.javascript.service;

import com.google.gson.Gson;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceAnswer;
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceAnswerConsumer;
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceCommand;
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject;
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceProtocol;
import com.intellij.lang.javascript.service.ui.JSLanguageServiceToolWindowManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.startup.StartupManager;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.LowMemoryWatcher;
import com.intellij.openapi.util.Ref;
import com.intellij.util.ConcurrencyUtil;
import com.intellij.util.Consumer;
import com.intellij.util.ui.UIUtil;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSLanguageServiceImpl implements JSLanguageService{

  public static final Logger LOGGER = Logger.getInstance("#com.intellij.lang.javascript.compiler.JSLanguageExternalCompilerImpl");
  private final static Gson GSON = new Gson();
  private final Object myLock = new Object();

  /**
   * One thread means the startup task submitted by init runs before any command submitted later,
   * and a command blocked in await holds up every queued command for up to 30 seconds.
   */
  private final ExecutorService myExecutorService = ConcurrencyUtil.newSingleThreadExecutor("JS external service");

  @NotNull
  private final JSLanguageServiceCacheData myCacheData;

  @Nullable
  private ProcessHandler myProcessHandler;
  @NotNull
  private final JSLanguageServiceProtocol myCompilerProtocol;
  private final Project myProject;
  /**
   * Written on the executor thread and read later in the UI callback of createUI, hence volatile.
   */
  private volatile String myStartErrorMessage;

  @Nullable private final JSLanguageServiceToolWindowManager myErrorToolWindowManager;

  /**
   * Read and written only while holding myLock.
   */
  private boolean myDisposed = false;

  @NotNull
  private final LowMemoryWatcher myLowMemoryWatcher;

  /**
   * Volatile because command tasks and the process listener read it without the lock; it moves
   * from STARTING to STARTED or ERROR_OR_TIMEOUT, and to DISPOSED in stop.
   */
  @NotNull
  private volatile State myState = State.STARTING;

  public JSLanguageServiceImpl(@NotNull final Project project,
                               @NotNull final JSLanguageServiceProtocol compilerProtocol,
                               @Nullable JSLanguageServiceToolWindowManager errorToolWindowManager,
                               @NotNull JSLanguageServiceCacheData cacheData) {
    // Low-memory events clear the cache data through resetCaches; stop unregisters this watcher.
    myLowMemoryWatcher = LowMemoryWatcher.register(this::resetCaches);

    this.myCacheData = cacheData;
    this.myProject = project;
    this.myErrorToolWindowManager = errorToolWindowManager;
    this.myCompilerProtocol = compilerProtocol;

    // Called after every field is assigned, since the submitted startup task reads them on the
    // executor thread.
    init();
  }

  @Override
  @NotNull
  public State getState() {
    return myState;
  }

  public void init() {
    LOGGER.debug("Submit init action to thread pool");
    myExecutorService.submit(() -> {
      try {
        LOGGER.debug("Start service in thread pool");
        startService();

        synchronized (myLock) {
          if (LOGGER.isDebugEnabled() && myProcessHandler != null) {
            LOGGER.debug("Compiler service successfully started");
          }
        }
      }
      catch (Throwable e) {
        // startService catches Exceptions itself, so this records the message of any other
        // Throwable for createUI.
        myStartErrorMessage = e.getLocalizedMessage();
      }
      finally {
        // Runs on success and on failure, so the tool window always shows either the live process
        // or a start error.
        createUI();
      }
    });
  }

  private void createUI() {
    final JSLanguageServiceToolWindowManager toolWindowManager = myErrorToolWindowManager;
    if (toolWindowManager == null) return;

    // Takes a read action, defers until the project is initialized, then runs on the UI thread.
    ReadAction.run(() -> StartupManager.getInstance(myProject).runWhenProjectIsInitialized(() -> UIUtil.invokeLaterIfNeeded(() -> {
      final ProcessHandler processHandler;
      synchronized (myLock) {
        processHandler = myProcessHandler;
        // Both the handler and the disposed flag are read under the lock so they form a consistent
        // pair with dispose.
        if (myProject.isDisposed() || myDisposed) return;
      }

      // The state is checked as well because the process may have terminated, or stop may have
      // run, after the handler was set; either way the error branch is taken.
      if (processHandler != null && getState() == State.STARTED) {
        toolWindowManager.connectToProcessHandler(processHandler);
      }
      else {
        // With myStartErrorMessage "port busy" the text is "Cannot start compiler process: port
        // busy"; with null it is just "Cannot start compiler process".
        toolWindowManager.logProjectErrors(JSLanguageServiceAnnotationResult.buildError(String.format("Cannot start compiler process%s",
                                                                                                     myStartErrorMessage == null
                                                                                                     ? ""
                                                                                                     : ": " + myStartErrorMessage)),
                                           true);
      }
    })));
  }

  private void startService() {
    synchronized (myLock) {
      try {
        LOGGER.debug("Creating OS Handler");
        // A null handler from connect counts as failure, and the protocol's own initialize error
        // becomes the message.
        myProcessHandler = myCompilerProtocol.connect();
        if (myProcessHandler == null) {
          myState = State.ERROR_OR_TIMEOUT;
          myStartErrorMessage = myCompilerProtocol.getInitializeError();
          return;
        }
        myState = State.STARTED;
        // The listener only logs process output and marks the service failed when the process
        // ends.
        myProcessHandler.addProcessListener(new ProcessAdapter() {
          @Override
          public void onTextAvailable(final ProcessEvent event, final Key outputType) {
            if (outputType == ProcessOutputTypes.STDERR) {
              LOGGER.debug("Stderr output: " + event.getText());
            }
            else if (outputType == ProcessOutputTypes.STDOUT) {
              LOGGER.trace("Stdout output: " + event.getText());
            }
          }

          @Override
          public void processTerminated(ProcessEvent event) {
            // Only STARTED or STARTING are downgraded, so a termination caused by stop, which sets
            // DISPOSED first, leaves DISPOSED in place.
            if (myState == State.STARTED || myState == State.STARTING) {
              myState = State.ERROR_OR_TIMEOUT;
            }
          }
        });
        LOGGER.debug("OS Handler created successfully");
      }
      catch (Exception e) {
        // Covers failures from connect and from adding the listener.
        myState = State.ERROR_OR_TIMEOUT;
        myStartErrorMessage = e.getLocalizedMessage();
        LOGGER.debug("Error while creating OS Handler: " + e.getMessage(), e);
      }
      finally {
        // a process was created but startup failed afterwards
        if (myProcessHandler != null && myState == State.ERROR_OR_TIMEOUT) {
          // stop sets DISPOSED, so every later command returns without sending anything.
          stop();
        }
      }
    }
  }

  public void dispose() {
    synchronized (myLock) {
      // Java monitors are reentrant, so stop can take myLock again here.
      stop();
      myDisposed = true;
    }
  }

  @Override
  @Nullable
  public <T> Future<T> executeWithCache(@NotNull final JSLanguageServiceCacheableCommand<T> input,
                                        @NotNull final JSLanguageServiceCacheableCommandProcessor<T> processor) {
    return myExecutorService.submit(() -> {
      try {
        // Checked when the task runs, not when it is submitted, so tasks queued before stop return
        // null.
        if (myState != State.STARTED) {
          return null;
        }

        final long start = System.currentTimeMillis();

        // A cache hit skips the process entirely and passes the stored value to processFromCache.
        final T fromCache = myCacheData.getValueFromCache(input);
        if (fromCache != null) {
          if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Used compiling cache " + input);
          }
          return processor.processFromCache(input, fromCache);
        }

        final JSLanguageServiceObject data2Send = myCacheData.updateCacheAndGetServiceObject(input);
        // A null service object means there is nothing to send, so no request is made and nothing
        // is cached.
        if (data2Send == null) {
          LOGGER.debug("Skip processing: " + input);
          return null;
        }

        final JSLanguageServiceAnswer answer = await(input, data2Send);
        // The state check after await catches a stop or a process exit during the wait; missing or
        // empty answers are still cached, with a null result.
        if (answer == null || answer.isEmpty() || myState != State.STARTED) {
          LOGGER.debug("There is no result");
          myCacheData.putCacheValue(input, answer, null);
          return null;
        }

        T result = processor.process(input, data2Send, answer);

        // The raw answer and the processed result are cached together under the same command.
        myCacheData.putCacheValue(input, answer, result);

        if (LOGGER.isDebugEnabled()) {
          LOGGER.debug("Total process " + (input.getCommand()) + " time, millis: " + (System.currentTimeMillis() - start));
        }

        return result;
      }
      catch (Throwable err) {
        // Any Throwable becomes a logged error and a null result in the future.
        LOGGER.error(err.getMessage(), err);
        return null;
      }
    });
  }


  @Override
  @Nullable
  public <T> Future<T> execute(@NotNull final JSLanguageServiceCommand command,
                               @NotNull final JSLanguageServiceCommandResultProcessor<T> processor) {
    // Unlike executeWithCache there is no cache lookup or storing and no catch, so an exception
    // from the task surfaces from Future.get as an ExecutionException.
    return myExecutorService.submit(() -> {
      if (myState != State.STARTED) {
        return null;
      }

      long start = System.currentTimeMillis();

      JSLanguageServiceObject data = myCacheData.updateCacheAndGetServiceObject(command);
      if (data == null) {
        return null;
      }

      final JSLanguageServiceAnswer answer = await(command, data);
      // An answer that arrives after the service left STARTED is discarded unprocessed.
      if (myState != State.STARTED) {
        return null;
      }
      if (answer != null) {
        T result = processor.process(data, answer);
        if (LOGGER.isDebugEnabled()) {
          LOGGER.debug("Total process " + (command.getCommand()) + " time, millis: " + (System.currentTimeMillis() - start));
        }
        return result;
      }
      else {
        return null;
      }
    });
  }

  @Override
  public void executeNoBlocking(@NotNull final JSLanguageServiceCommand command,
                                @Nullable final Consumer<JSLanguageServiceAnswer> consumer) {
    // Returns at once; any answer reaches the consumer later through the protocol.
    myExecutorService.submit(() -> {
      if (myState != State.STARTED) {
        return;
      }
      try {
        final long startTime = System.currentTimeMillis();
        final JSLanguageServiceObject data = myCacheData.updateCacheAndGetServiceObject(command);
        if (data == null) return;

        final String jsonData = GSON.toJson(data);

        LOGGER.debug("Send data for: " + (command.getCommand()));

        // With a null consumer the command is sent without waiting for an answer; null messages,
        // and messages arriving after the service left STARTED, are dropped.
        sendData(command, jsonData, consumer == null ? null : new JSLanguageServiceAnswerConsumer() {
          @Override
          public void consume(final JSLanguageServiceAnswer message) {
            if (myState != State.STARTED) {
              return;
            }
            if (message != null) {
              consumer.consume(message);

              LOGGER.debug(
                      "Total process non-blocking command " + (command.getCommand()) + " time, millis: " + (System.currentTimeMillis()
                                                                                                                 - startTime));
            }
          }
        });
      }
      catch (IOException e1) {
        // Send failures as IOException are logged only at debug level; other Throwables are logged
        // as errors.
        LOGGER.debug(e1.getMessage(), e1);
      }
      catch (Throwable err) {
        LOGGER.error(err.getMessage(), err);
      }
    });
  }

  /**
   * Blocks the calling executor thread until the protocol delivers an answer or 30 seconds pass,
   * returning null on interruption or failure.
   */
  @Nullable
  private JSLanguageServiceAnswer await(final JSLanguageServiceCommand command,
                                        @NotNull final JSLanguageServiceObject data) {
    try {
      final String jsonData = GSON.toJson(data);

      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug("Start await \"" + (command.getCommand()) + "\"");
      }

      // A count of one lets the first delivered answer release the wait.
      final CountDownLatch latch = new CountDownLatch(1);

      final Ref<JSLanguageServiceAnswer> resultRef = new Ref<>();

      final Object cancellationToken = sendData(command, jsonData, new JSLanguageServiceAnswerConsumer() {
        @Override
        public void consume(final JSLanguageServiceAnswer message) {
          resultRef.set(message);
          latch.countDown();
        }
      });

      final boolean countedDown = latch.await(30L, TimeUnit.SECONDS);
      if (!countedDown) {
        // The token returned by sendData identifies the request to cancel; resultRef is then
        // returned as is, which is null unless the answer arrived in the meantime.
        myCompilerProtocol.cancelCommand(cancellationToken);

        LOGGER.warn("JavaScript Language Service: IDE-side timeout waiting answer for " + (command.getCommand()));
      }
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug("Compiler answer was received: " + (command.getCommand()));
      }
      return resultRef.get();
    }
    catch (InterruptedException e) {
      Thread.interrupted();
      LOGGER.debug(e.getMessage(), e);
    }
    catch (IOException e) {
      LOGGER.debug(e.getMessage(), e);
    }
    catch (Throwable err) {
      LOGGER.error(err.getMessage(), err);
    }
    return null;
  }

  private Object sendData(@NotNull final JSLanguageServiceCommand command,
                          @NotNull final String data,
                          @Nullable JSLanguageServiceAnswerConsumer consumer) throws Exception {
    // The returned object is the token that await passes to cancelCommand on timeout.
    return myCompilerProtocol.sendCommand(command, data, consumer);
  }

  private void stop() {
    synchronized (myLock) {
      if (myState == State.DISPOSED) {
        return;
      }
      // The state is set first so running tasks, consumers and the process listener see DISPOSED,
      // and a second call returns early.
      myState = State.DISPOSED;
      // shutdownNow interrupts the running task, so a thread blocked in await returns null; the
      // following wait lasts at most 10 milliseconds.
      myExecutorService.shutdownNow();
      try {
        myExecutorService.awaitTermination(10, TimeUnit.MILLISECONDS);
      }
      catch (InterruptedException ignored) {}

      myLowMemoryWatcher.stop();

      Disposer.dispose(myCacheData);

      Disposer.dispose(myCompilerProtocol);

      resetCaches();

      if (myProcessHandler != null) {
        myProcessHandler.destroyProcess();
        // Detaching the tool window is done on the UI thread, and only when a process had been
        // connected.
        UIUtil.invokeLaterIfNeeded(() -> {
          if (myErrorToolWindowManager != null) {
            myErrorToolWindowManager.disconnectFromProcessHandler();
          }
        });
      }
    }
  }

  @Override
  public void resetCaches() {
    // Called by the low-memory watcher and by stop.
    myCacheData.clear();
  }
}
