/*
 * Connects the IDE to a running TypeScript language service process: it pushes edited file
 * contents to the process, asks for diagnostics of a file, and sends compile commands whose
 * answers list emitted files and errors. After a content update is answered and compile-on-change
 * is enabled, each non-definition file becomes a compile task in a merging queue that runs on a
 * pooled thread. Answers are JSON objects whose "body" field holds either diagnostics, which
 * parseAnnotationResult turns into annotation results, or the generated-file list. When a service
 * is created, it is told about every file open in an editor, and highlighting of that file is
 * restarted. Each method returning a Future returns null when getProcess() gives no process.
 */
package com.intellij.lang.typescript.compiler.languageService;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer;
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.service.JSLanguageService;
import com.intellij.lang.javascript.service.JSLanguageServiceAnnotationResult;
import com.intellij.lang.javascript.service.JSLanguageServiceCacheableCommand;
import com.intellij.lang.javascript.service.JSLanguageServiceCacheableCommandProcessor;
import com.intellij.lang.javascript.service.JSLanguageServiceCommandResultProcessor;
import com.intellij.lang.javascript.service.JSLanguageServiceImpl;
import com.intellij.lang.javascript.service.JSLanguageServiceResultContainer;
import com.intellij.lang.javascript.service.JSLanguageServiceUpdateContext;
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceAnswer;
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject;
import com.intellij.lang.javascript.service.ui.JSLanguageServiceToolWindowManager;
import com.intellij.lang.typescript.compiler.TypeScriptCompileInfoBuilder;
import com.intellij.lang.typescript.compiler.TypeScriptCompilerConfigUtil;
import com.intellij.lang.typescript.compiler.TypeScriptCompilerService;
import com.intellij.lang.typescript.compiler.TypeScriptCompilerSettings;
import com.intellij.lang.typescript.compiler.compilerService.protocol.commands.TypeScriptServiceCommandClean;
import com.intellij.lang.typescript.compiler.languageService.protocol.TypeScriptLanguageServiceCacheImpl;
import com.intellij.lang.typescript.compiler.languageService.protocol.TypeScriptServiceStandardOutputProtocol;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptCompileCommand;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptCompileFileArgs;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptGetErrCommand;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptLanguageServiceUpdateFilesCommand;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptReloadProjectsCommand;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptUpdateFilesContent;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.TypeScriptDiagnosticsResponse;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfig;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.util.Alarm;
import com.intellij.util.Consumer;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.ImmutableList;
import com.intellij.util.ui.update.MergingUpdateQueue;
import com.intellij.util.ui.update.Update;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Future;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TypeScriptServerServiceImpl extends TypeScriptCompilerService {
  /**
   * Merge span of the compile queue in milliseconds, so a burst of edits produces batched compile
   * tasks instead of one compile per keystroke.
   */
  private static final int TIME_TO_MERGE = 2000;
  /**
   * Key of the payload in every answer from the process; both the diagnostics and the compile
   * results are read from it.
   */
  public static final String BODY_FIELD = "body";
  /**
   * Key inside the compile answer body that holds the emitted files, handed to
   * processEmitFilesAfterCompiling.
   */
  public static final String GENERATED_FILES_FIELD = "generatedFiles";

  /**
   * Compile task queue: created active, disposed with this service, and runs its updates on a
   * pooled thread; tasks wait the merge span unless addFileToCompileQueue is asked to flush.
   */
  @NotNull
  private final MergingUpdateQueue myCompileQueue = new MergingUpdateQueue("TypeScript Compile queue",
                                                                           TIME_TO_MERGE,
                                                                           true,
                                                                           null,
                                                                           this,
                                                                           null,
                                                                           Alarm.ThreadToUse.POOLED_THREAD);

  public TypeScriptServerServiceImpl(@NotNull Project project, @NotNull TypeScriptCompilerSettings settings) {
    super(project, settings);
  }

  /**
   * The command argument is not read; cleaning means asking the process to reload its projects and
   * then dropping cached answers, and nothing happens when no process runs.
   */
  @Override
  public void sendCleanCommandToCompiler(@NotNull TypeScriptServiceCommandClean command) {


    JSLanguageService process = getProcess();
    if (process != null) {
      sendCommand(new TypeScriptReloadProjectsCommand());

      // Cached answers are dropped after the reload is sent, so results computed for the old
      // project state are not served again.
      process.resetCaches();
    }
  }

  /**
   * Sends the pending file contents first, with compile flushing on, then a get-errors request for
   * the file at its timestamp through the cache; the update future is not waited for.
   */
  @Override
  @Nullable
  public Future<List<JSLanguageServiceAnnotationResult>> updateFilesAndGetErrors(@NotNull TypeScriptCompileInfoBuilder.FileHighlightingInfo info,
                                                                                 boolean useCache) {

    JSLanguageService process = getProcess();
    if (process == null) {
      return null;
    }

    updateImpl(info.updateContext, true);

    // The path is normalized the same way as the compile arguments, so the process sees one name
    // per file.
    final String path = TypeScriptCompilerConfigUtil.normalizeNameAndPath(info.file);
    final TypeScriptGetErrCommand getErrCommand = new TypeScriptGetErrCommand(path, info.fileTimestamp);

    // A fresh answer is parsed from its body; a cached answer is returned as stored, without
    // logging it to the tool window again.
    return process.executeWithCache(getErrCommand, new JSLanguageServiceCacheableCommandProcessor<List<JSLanguageServiceAnnotationResult>>() {
      @Override
      public List<JSLanguageServiceAnnotationResult> process(@NotNull JSLanguageServiceCacheableCommand command,
                                                             @NotNull JSLanguageServiceObject object,
                                                             @NotNull JSLanguageServiceAnswer answer) {


        JsonObject element = answer.getElement();
        JsonElement bodyProperty = element.get(BODY_FIELD);
        // No body gives a null result rather than an empty list.
        if (bodyProperty == null) return null;

        final ImmutableList<JSLanguageServiceAnnotationResult> result = parseAnnotationResult(bodyProperty);

        // Only a non-null result is logged; logging runs later on the UI thread and is skipped
        // once the project is disposed.
        if (result != null) {
          final JSLanguageServiceToolWindowManager toolWindowManager = myToolWindowManager;
          if (toolWindowManager != null) {
            ApplicationManager.getApplication().invokeLater(() -> toolWindowManager.logCurrentErrors(result, false), myProject.getDisposed());
          }
        }

        return result;
      }

      @Override
      @NotNull
      public List<JSLanguageServiceAnnotationResult> processFromCache(@NotNull JSLanguageServiceCacheableCommand command,
                                                                      @NotNull List<JSLanguageServiceAnnotationResult> result) {


        return result;
      }
    });
  }

  @Nullable
  private static ImmutableList<JSLanguageServiceAnnotationResult> parseAnnotationResult(@NotNull JsonElement bodyProperty) {

    TypeScriptDiagnosticsResponse result = new Gson().fromJson(bodyProperty, TypeScriptDiagnosticsResponse.class);

    List<JSLanguageServiceAnnotationResult> results = ContainerUtil.newArrayList();

    if (result != null && result.infos != null && result.infos.length != 0) {
      for (TypeScriptDiagnosticsResponse.DiagnosticsResponseInfo info : result.infos) {
        String file = info.file;

        for (TypeScriptDiagnosticsResponse.DiagnosticsResponseDiagnostics diagnostic : info.diagnostics) {

          String category = diagnostic.category;
          // A diagnostic without a category is treated as an error.
          if (category == null) category = "error";

          final TypeScriptDiagnosticsResponse.DiagnosticsResponseDiagnosticsLineInfo start = diagnostic.start;
          final TypeScriptDiagnosticsResponse.DiagnosticsResponseDiagnosticsLineInfo end = diagnostic.end;

          // Start and end are read without null checks, so each diagnostic is expected to carry
          // both positions.
          results.add(new JSLanguageServiceAnnotationResult(diagnostic.text, file, category, start.line, start.offset, end.line,
                                                            end.offset));
        }
      }

      return ContainerUtil.immutableList(results);
    }

    return null;
  }

  /**
   * Definition files are dropped, since they emit nothing; each remaining name becomes compile
   * arguments and a queued task. Flushing runs all waiting tasks at once on a pooled thread
   * instead of after the merge span.
   */
  private void addFileToCompileQueue(@NotNull Collection<String> fileNames, boolean toFlush) {


    if (!fileNames.isEmpty()) {
      fileNames.stream().filter(fileName -> !TypeScriptUtil.isDefinitionFile(fileName)).map(fileName -> {
        final TypeScriptCompileFileArgs args = new TypeScriptCompileFileArgs();
        args.file = fileName;

        return args;
      }).forEach(this::queueCompileTask);
    }

    if (toFlush) {
      ApplicationManager.getApplication().executeOnPooledThread(myCompileQueue::flush);
    }
  }

  private boolean isCompileEnabled() {
    return mySettings.isCompilerEnabledAndNeedTrackChanges();
  }

  private void queueCompileTask(@NotNull final TypeScriptCompileFileArgs args) {


    // The arguments are the update's identity, so the queue may merge tasks it sees as equal.
    myCompileQueue.queue(new Update(args) {
      @Override
      public void run() {
        sendCompileCommand(args);
      }
    });
  }

  /**
   * Runs from the queue and is skipped silently unless the process is in the STARTED state; it
   * does not wait, and from the answer only the emitted files are handled, errors are ignored.
   */
  private void sendCompileCommand(@NotNull TypeScriptCompileFileArgs args) {

    JSLanguageService process = getProcess();
    if (process != null && process.getState() == JSLanguageService.State.STARTED) {
      TypeScriptCompileCommand command = new TypeScriptCompileCommand(args);

      process.executeNoBlocking(command, answer -> {
        JsonObject element = answer.getElement();

        final JsonElement body = element.get(BODY_FIELD);
        if (body != null && body.isJsonObject()) {
          TypeScriptCompilerConfigUtil.processEmitFilesAfterCompiling(myProject, body.getAsJsonObject(), GENERATED_FILES_FIELD);
        }
      });
    }
  }

  /**
   * Builds the service with the standard output protocol and a cache, and opens the current editor
   * files in it before returning.
   */
  @NotNull
  @Override
  protected JSLanguageServiceImpl createService(boolean useConfig) {
    JSLanguageServiceImpl service = new JSLanguageServiceImpl(myProject,
                                                              new TypeScriptServiceStandardOutputProtocol(myProject, useConfig),
                                                              myToolWindowManager,
                                                              new TypeScriptLanguageServiceCacheImpl(myProject));

    getInitializedCallback().consume(service);

    return service;
  }

  /**
   * Does nothing when compile-on-change is off; files outside the local file system, invalid
   * files, and files carrying the generated-file marker are dropped, so compiler output is not
   * recompiled. Tasks are queued without flushing.
   */
  @Override
  public void addFileToCompileQueue(@NotNull List<VirtualFile> files) {


    if (!isCompileEnabled()) return;

    List<String> fileNames = ContainerUtil.mapNotNull(files, file -> {
      if (file.isInLocalFileSystem() && file.isValid() && null == file.getUserData(JSLanguageService.GENERATED_FILE_MARKER)) {
        return TypeScriptCompilerConfigUtil.normalizeNameAndPath(file);
      }
      return null;
    });


    addFileToCompileQueue(fileNames, false);
  }

  @Override
  @Nullable
  public Future<Boolean> update(@NotNull final JSLanguageServiceUpdateContext context) {

    return updateImpl(context, false);
  }

  /**
   * Sends timestamps and contents of changed files; when the answer arrives, the files in the sent
   * object are queued for compiling. The compile flag only decides flushing:
   * updateFilesAndGetErrors passes true, update passes false. A processed answer always yields
   * true.
   */
  @Nullable
  private Future<Boolean> updateImpl(@NotNull final JSLanguageServiceUpdateContext context, final boolean compile) {


    final TypeScriptLanguageServiceUpdateFilesCommand command = new TypeScriptLanguageServiceUpdateFilesCommand(context.timestamps, context.contents);
    final JSLanguageService process = getProcess();
    if (process == null) return null;

    return process.execute(command, new JSLanguageServiceCommandResultProcessor<Boolean>() {
      @Override
      @NotNull
      public Boolean process(@NotNull JSLanguageServiceObject serviceObject, @NotNull JSLanguageServiceAnswer answer) {


        // Only update-content objects carry the file map; the setting is read again here because
        // it may change before the answer arrives.
        if (serviceObject instanceof TypeScriptUpdateFilesContent && isCompileEnabled()) {
          addFileToCompileQueue(((TypeScriptUpdateFilesContent)serviceObject).files.keySet(), compile);
        }

        return true;
      }
    });
  }

  /**
   * For each file open in an editor, sends an open-editor command under a read action; each answer
   * resets the service caches and restarts highlighting of that file.
   */
  @NotNull
  protected Consumer<JSLanguageService> getInitializedCallback() {
    return service -> ReadAction.run(() -> {
      TypeScriptLanguageServiceEvents events = TypeScriptLanguageServiceEvents.getService(myProject);
      Set<VirtualFile> filesToOpen = TypeScriptLanguageServiceUtil.getOpenedFiles(myProject).keySet();
      for (VirtualFile vFile : filesToOpen) {
        service.execute(events.createOpenEditorCommand(vFile), new JSLanguageServiceCommandResultProcessor<Object>() {
          @Override
          public Object process(@NotNull JSLanguageServiceObject serviceObject, @NotNull JSLanguageServiceAnswer answer) {


            service.resetCaches();

            ReadAction.run(() -> {
              // The answer can arrive after the service is disposed, the file is deleted, or the
              // project is closed, so each is checked before touching the file.
              if (service.getState() == JSLanguageService.State.DISPOSED) {
                return;
              }

              if (!vFile.isValid() || myProject.isDisposed()) {
                return;
              }

              PsiFile file = PsiManager.getInstance(myProject).findFile(vFile);
              if (file != null) {

                DaemonCodeAnalyzer.getInstance(myProject).restart(file);
              }
            });

            return null;
          }
        });
      }
    });
  }

  /**
   * Compiles one file with errors included; returns null without a process, without a canonical
   * path, or for a definition file.
   */
  @Override
  @Nullable
  public Future<JSLanguageServiceResultContainer> compileFileAndGetErrors(@NotNull final VirtualFile file) {

    final JSLanguageService process = getProcess();
    if (process == null) return null;

    // The canonical path is used only for these checks; the command gets the normalized name.
    final String path = file.getCanonicalPath();
    if (path == null || TypeScriptUtil.isDefinitionFile(path)) return null;

    TypeScriptCompileFileArgs args = new TypeScriptCompileFileArgs();
    args.includeErrors = true;
    args.file = TypeScriptCompilerConfigUtil.normalizeNameAndPath(file);

    TypeScriptCompileCommand command = new TypeScriptCompileCommand(args);

    return process.execute(command, createCompileResultProcessor());
  }

  /**
   * Compiles the whole project of a tsconfig file: tsConfig is set in place of file.
   */
  @Override
  @Nullable
  public Future<JSLanguageServiceResultContainer> compileConfigProjectAndGetErrors(@NotNull final TypeScriptConfig config) {


    final JSLanguageService process = getProcess();
    if (process == null) return null;

    final TypeScriptCompileFileArgs args = new TypeScriptCompileFileArgs();
    args.includeErrors = true;
    args.tsConfig = TypeScriptCompilerConfigUtil.normalizeNameAndPath(config.getConfigFile());

    final TypeScriptCompileCommand command = new TypeScriptCompileCommand(args);

    return process.execute(command, createCompileResultProcessor());
  }

  /**
   * Shared by both compile methods: emitted files are processed before errors are parsed. Returns
   * null when the body is missing or not an object; otherwise a container with the annotations,
   * empty when none were parsed, and an empty second list.
   */
  @NotNull
  private JSLanguageServiceCommandResultProcessor<JSLanguageServiceResultContainer> createCompileResultProcessor() {
    return new JSLanguageServiceCommandResultProcessor<JSLanguageServiceResultContainer>() {
      @Override
      public JSLanguageServiceResultContainer process(@NotNull JSLanguageServiceObject serviceObject,
                                                      @NotNull JSLanguageServiceAnswer answer) {


        JsonObject element = answer.getElement();
        JsonElement body = element.get(BODY_FIELD);
        if (body == null || !body.isJsonObject()) return null;

        JsonObject bodyObject = body.getAsJsonObject();

        TypeScriptCompilerConfigUtil.processEmitFilesAfterCompiling(myProject, bodyObject, GENERATED_FILES_FIELD);

        // The whole body object is parsed, so the emitted-file field sits beside the diagnostics
        // there.
        List<JSLanguageServiceAnnotationResult> annotationResults = parseAnnotationResult(bodyObject);
        return new JSLanguageServiceResultContainer(annotationResults == null ? ContainerUtil.emptyList() : annotationResults,
                                                    ContainerUtil.emptyList());
      }
    };
  }
}
