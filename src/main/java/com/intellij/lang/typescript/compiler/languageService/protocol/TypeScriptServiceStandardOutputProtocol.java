/*
 * Starts the language-service process, sends it one JSON line of initial state, and then exchanges
 * newline-terminated JSON requests and answers over the process's standard input and output. Each
 * request carries a sequence number, and answers read from stdout are routed to the consumer
 * registered under that number. connect must run first, because it obtains the process input
 * stream; until then write quietly sends nothing. sendCommand registers the consumer before
 * writing, while cancelCommand drops it so that a later answer is only logged.
 */
package com.intellij.lang.typescript.compiler.languageService.protocol;

import com.google.gson.Gson;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.OSProcessHandler;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceAnswer;
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceAnswerConsumer;
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceCommand;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptServiceInitialStateObject;
import com.intellij.lang.typescript.compiler.protocol.TypeScriptServiceProtocolBase;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.CharsetToolkit;
import com.intellij.util.containers.ContainerUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TypeScriptServiceStandardOutputProtocol extends TypeScriptServiceProtocolBase {
  private static final Gson GSON = new Gson();

  public TypeScriptServiceStandardOutputProtocol(Project project, boolean projectLanguageServiceMode) {
    super(project, projectLanguageServiceMode);
  }

  /**
   * Stays null until connect takes the handler's input stream; write skips output while it is
   * null.
   */
  @Nullable
  private OutputStream myProcessInput;

  /**
   * Starts at 0, and getAndIncrement gives each request a distinct number even across threads: the
   * first command gets 0, the next 1.
   */
  private final AtomicInteger mySeq = new AtomicInteger();

  /**
   * Concurrent because consumers are added and removed by senders and by cancelCommand, while the
   * stdout listener removes them on the handler's output-reading thread.
   */
  protected final ConcurrentMap<Integer, JSLanguageServiceAnswerConsumer> myCallbacks = ContainerUtil.newConcurrentMap();

  @Nullable
  @Override
  public ProcessHandler connect() throws Exception {
    GeneralCommandLine commandLine = createCommandLine();
    if (commandLine == null) return null;
    if (LOGGER.isDebugEnabled()) {
      // TSS_LOG is set only when debug logging is on: a verbose level under trace, otherwise an
      // empty value.
      commandLine.withEnvironment("TSS_LOG", LOGGER.isTraceEnabled() ? "-level verbose" : "");
    }
    OSProcessHandler processHandler = createProcessHandler(commandLine);
    if (processHandler == null) return null;
    LOGGER.debug("Language service was started. Start initialization of typescript plugin");
    // Stored before the handshake because sendInitialState, passed as the ready callback, writes
    // through this stream.
    myProcessInput = processHandler.getProcessInput();

    try {
      // Both a false result and an exception destroy the process before leaving, so a failed
      // handshake never leaves a running process behind.
      if (!waitingReadyNotification(processHandler, this::sendInitialState)) {
        processHandler.destroyProcess();
        return null;
      }
    }
    catch (Exception e) {
      processHandler.destroyProcess();
      throw e;
    }


    // Added only after the handshake, so output printed during initialization is never matched
    // against callbacks.
    processHandler.addProcessListener(new ProcessAdapter() {
      @Override
      public void onTextAvailable(ProcessEvent event, Key outputType) {
        if (outputType == ProcessOutputTypes.STDOUT) {
          String text = event.getText();
          if (!StringUtil.isEmpty(text)) {
            text = StringUtil.trim(text);
            // Only trimmed text that begins with an opening brace and ends with a closing brace is
            // parsed as an answer; any other stdout text, including a partial object, is ignored.
            if (text.startsWith("{") && text.endsWith("}")) {
              JSLanguageServiceAnswer answer = new JSLanguageServiceAnswer(text);
              Integer seq = answer.getSeq();
              if (seq != null) {
                // remove, not get, so each consumer runs at most once, and a second answer with
                // the same seq is only logged as having no callback.
                JSLanguageServiceAnswerConsumer consumer = myCallbacks.remove(seq);
                if (consumer != null) {
                  LOGGER.debug("Pass request " + seq + " to consumer");
                  consumer.consume(answer);
                }
                else {
                  LOGGER.debug("No callback for seq: " + text);
                }
              }
              else LOGGER.debug("No sequence number, skip request: " + text);
            }
          }
        }
      }
    });
    return processHandler;
  }

  @Override
  public Integer sendCommand(@NotNull JSLanguageServiceCommand command,
                             @NotNull String jsonData,
                             @Nullable JSLanguageServiceAnswerConsumer resultConsumer) throws Exception {
    int seq = mySeq.getAndIncrement();
    if (resultConsumer != null) {
      // Registered before the write, so an answer that arrives before this method returns still
      // finds its consumer; with a null consumer the answer is only logged.
      myCallbacks.put(seq, resultConsumer);
    }
    // jsonData is spliced in verbatim and must already be valid JSON, and the type and command are
    // quoted without escaping. For seq 3 the line reads { "sessionId":…, "seq":3, "arguments":…,
    // "type":"request", "command":"…"} and ends with a newline.
    String request = "{ \"sessionId\":" + mySessionId + ", " +
                     "\"seq\":" + seq + ", " +
                     "\"arguments\":" + jsonData + ", " +
                     "\"type\":\"" + command.getType() + "\"" + ", " +
                     "\"command\":\"" + command.getCommand() + "\"}\n";
    if (LOGGER.isTraceEnabled()) {
      LOGGER.trace("Request: " + request);
    }
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("Request command: " + command.getCommand());
    }
    write(request);
    // The returned seq is the token cancelCommand expects.
    return seq;
  }

  @Override
  public void cancelCommand(Object cancellationToken) {
    if (cancellationToken == null) return;
    // Works only when the token equals an Integer key, such as the seq returned by sendCommand;
    // any other object removes nothing.
    myCallbacks.remove(cancellationToken);
  }

  private void sendInitialState() throws Exception {
    String state = createState();

    LOGGER.debug("Send state to service: " + state);
    // The newline makes the state a single line, matching how requests are framed.
    write(state + "\n");
  }

  /**
   * Only pluginName, serverFolderPath and sessionId are filled; the other fields stay null, and
   * Gson leaves null fields out by default. sessionId is sent as a string here, but as a bare
   * number in requests.
   */
  public String createState() {
    TypeScriptServiceInitialStateObject initialState = new TypeScriptServiceInitialStateObject();
    initialState.pluginName = "typescript";
    initialState.serverFolderPath = getServicePath();
    initialState.sessionId = String.valueOf(mySessionId);
    return GSON.toJson(initialState);
  }

  @Nullable
  @Override
  public String getInitializeError() {
    return myInitializeError;
  }

  @Override
  @NotNull
  protected String getEntryPointFile() {
    return "js-language-service.js";
  }

  public void dispose() {
  }

  private void write(@NotNull String request) throws IOException {
    if (myProcessInput != null) {
      // Encoded as UTF-8 and flushed at once, so the process receives the complete line without
      // waiting on buffering.
      myProcessInput.write(request.getBytes(CharsetToolkit.UTF8_CHARSET));
      myProcessInput.flush();
    }
  }
}
