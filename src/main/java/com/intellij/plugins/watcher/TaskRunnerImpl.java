/*
 * Runs the external tasks configured as file watchers for a changed file, then reads their output
 * back into the IDE. runTasksForFile hands the request to doRunTasksForFile, which maps each task
 * to the files it should run on and turns each file into a job. At most ten jobs are tracked in
 * jobsInProgress at once, and the rest wait in jobsInQueue. runTask builds the command line, runs
 * it in a background task, and on success parses problems, shows or closes a console, and
 * refreshes output files. A per-job countdown in createRemoveJob frees the file's slot after its
 * last task and then resumes queued jobs or a newer job for the same file.
 */
package com.intellij.plugins.watcher;

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionManager;
import com.intellij.execution.Executor;
import com.intellij.execution.RunContentExecutor;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.PathEnvironmentVariableUtil;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.process.BaseOSProcessHandler;
import com.intellij.execution.process.CapturingProcessHandler;
import com.intellij.execution.process.ColoredProcessHandler;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.execution.process.ProcessTerminatedListener;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.execution.ui.RunContentManager;
import com.intellij.ide.macro.Macro;
import com.intellij.ide.macro.MacroManager;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationListener;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.impl.SimpleDataContext;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.openapi.vfs.encoding.EncodingManager;
import com.intellij.openapi.vfs.encoding.EncodingProjectManager;
import com.intellij.openapi.vfs.newvfs.NewVirtualFile;
import com.intellij.openapi.vfs.newvfs.RefreshQueue;
import com.intellij.plugins.watcher.config.BackgroundTaskConsumer;
import com.intellij.plugins.watcher.config.FileDependencyFinder;
import com.intellij.plugins.watcher.config.FileTypeBackgroundTaskConsumer;
import com.intellij.plugins.watcher.config.OutputFilesHandler;
import com.intellij.plugins.watcher.config.WatchersConfigurable;
import com.intellij.plugins.watcher.model.ProjectTasksOptions;
import com.intellij.plugins.watcher.model.TaskOptions;
import com.intellij.plugins.watcher.problems.TaskProblemDescription;
import com.intellij.plugins.watcher.problems.TaskProblemFinder;
import com.intellij.plugins.watcher.util.HistoryProcessListener;
import com.intellij.plugins.watcher.util.TaskUtils;
import com.intellij.plugins.watcher.util.WatchedFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.tools.FilterInfo;
import com.intellij.util.EnvironmentUtil;
import com.intellij.util.PsiErrorElementUtil;
import com.intellij.util.SystemProperties;
import com.intellij.util.concurrency.QueueProcessor;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.execution.ParametersListUtil;
import com.intellij.util.ui.UIUtil;

import gnu.trove.THashMap;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.event.HyperlinkEvent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.io.LocalFileFinder;

public class TaskRunnerImpl extends TaskRunner {
  static final Logger LOG = Logger.getInstance(TaskRunner.class);

  /**
   * Tags a console's process handler with its task and source file, so a later run of the same
   * task and file can find that console and close it.
   */
  static final Key<Pair<TaskOptions, VirtualFile>> TASK_AND_FILE_KEY = Key.create("task.and.file.key");
  /**
   * Cap on the number of files in jobsInProgress; jobs that arrive beyond it wait in jobsInQueue
   * until a slot is released.
   */
  private static final int MAX_RUNNING_JOBS = 10;


  /**
   * One entry per file being processed, holding the latest job requested for it. A new request for
   * a busy file replaces the value, and createRemoveJob detects the replacement by comparing
   * identity.
   */
  private final ConcurrentMap<VirtualFile, Pair<DataContext, List<TaskOptions>>> jobsInProgress = ContainerUtil.newConcurrentMap();
  /**
   * Jobs deferred because the cap was reached, drained in FIFO order once a file's job completes;
   * one file may appear here more than once.
   */
  private final ConcurrentLinkedQueue<Pair<DataContext, List<TaskOptions>>> jobsInQueue = new ConcurrentLinkedQueue<>();

  private final TaskProblemsHolder myProblemsHolder = new TaskProblemsHolder();
  /**
   * URLs of output files whose refresh has started but whose async callback has not yet run;
   * inRefreshState answers from this set.
   */
  private final Set<String> myFilesInRefreshState = ContainerUtil.newConcurrentSet();

  /**
   * Runs submitted runnables one at a time in submission order; used to leave the dispatch thread
   * and to start tasks for freshly produced output files.
   */
  private final QueueProcessor<Runnable> myQueueProcessor = new QueueProcessor<>(Runnable::run);
  /**
   * Count of output-file refreshes whose completion callback has not yet run; isBusy reports busy
   * while it is above zero.
   */
  private final AtomicInteger myPendingRefreshes = new AtomicInteger(0);

  @Override
  public TaskProblemsHolder getProblemsHolder() {
    return myProblemsHolder;
  }

  @Override
  public boolean inRefreshState(@NotNull String fileUrl) {
    return myFilesInRefreshState.contains(fileUrl);
  }

  @Override
  public void runTasksForFile(DataContext mainDataContext, List<TaskOptions> allOptions) {
    // On the dispatch thread the work is queued with ModalityState.any, so it is not held back by
    // an open modal dialog and runs in order with other queued requests.
    if (ApplicationManager.getApplication().isDispatchThread()) {
      myQueueProcessor.add(() -> doRunTasksForFile(mainDataContext, allOptions), ModalityState.any());
    }
    else {
      doRunTasksForFile(mainDataContext, allOptions);
    }
  }

  @Override
  public boolean isBusy() {
    // True while work is pending at any stage: runnables not yet processed, jobs running or
    // waiting, or output refreshes still in flight.
    return !myQueueProcessor.isEmpty() || !jobsInProgress.isEmpty() || !jobsInQueue.isEmpty() || myPendingRefreshes.get() > 0;
  }

  private void doRunTasksForFile(DataContext mainDataContext, List<TaskOptions> allOptions) {
    Project project = CommonDataKeys.PROJECT.getData(mainDataContext);
    assert project != null;
    if (project.isDisposed()) {
      return;
    }

    final VirtualFile initialFile = CommonDataKeys.VIRTUAL_FILE.getData(mainDataContext);
    // A file deleted before the queued work ran is silently ignored.
    if (initialFile == null || !initialFile.isValid()) return;

    LOG.debug(jobsInProgress.size() + " jobs are running at the moment.");

    // Several tasks may map to the same root file; they become one job, so one slot and one
    // countdown serve them all.
    Map<VirtualFile, List<TaskOptions>> data = computeFilesAndTasksToPerform(project, initialFile, allOptions);
    for (Map.Entry<VirtualFile, List<TaskOptions>> entry : data.entrySet()) {
      final VirtualFile file = entry.getKey();
      List<TaskOptions> options = entry.getValue();

      // Child context overrides only VIRTUAL_FILE, so file macros resolve to this root file while
      // the project and other data still come from the main context.
      final Map<String, Object> fileMap = Collections.singletonMap(CommonDataKeys.VIRTUAL_FILE.getName(), file);
      DataContext dataContext = SimpleDataContext.getSimpleContext(fileMap, mainDataContext);

      Pair<DataContext, List<TaskOptions>> job = Pair.create(dataContext, options);
      // Example: with ten files already in progress, the eleventh job is queued here and is not
      // put in jobsInProgress until a slot frees.
      if (jobsInProgress.size() >= MAX_RUNNING_JOBS) {
        LOG.debug("Suspend " + file.getName());
        jobsInQueue.add(job);
      }
      else {
        // A non-null previous value means this file is already running. The new job replaces it
        // without starting; when the running job finishes, its remove callback sees the
        // replacement and runs the newer job. Repeated saves therefore collapse into one rerun
        // that uses the latest context.
        if (jobsInProgress.put(file, job) != null) {
          LOG.debug("Queue " + file.getName());
        }
        else {
          runTasksForFileImpl(job);
        }
      }
    }
  }

  private static Map<VirtualFile, List<TaskOptions>> computeFilesAndTasksToPerform(@NotNull final Project project,
                                                                                   @NotNull final VirtualFile initialFile,
                                                                                   @NotNull final List<TaskOptions> options) {

    Map<VirtualFile, List<TaskOptions>> result = new THashMap<>();
    for (TaskOptions option : options) {
      String optionName = StringUtil.notNullize(option.getName());
      // Tasks without a file macro run once, against the changed file itself; file-dependent tasks
      // instead run against each root returned by TaskUtils.findRoots.
      if (!dependOnFile(option)) {
        // refreshOutput records the producing watcher's name on each output through
        // saveOutputFileInfo. Comparing that name here keeps a task from running again on a file
        // it generated.
        if (optionName.equals(TaskUtils.extractCreatedTaskName(initialFile))) {
          continue;
        }

        LOG.debug("Options don't depend on any file " + options.toString());
        // With syntax checking enabled, a file whose PSI contains error elements is not passed to
        // the task.
        if (option.isCheckSyntaxErrors() && PsiErrorElementUtil.hasErrors(project, initialFile)) {
          LOG.debug(initialFile.getName() + " has syntax errors. Skip task " + optionName);
          continue;
        }

        addTask(result, initialFile, option);
        continue;
      }
      List<VirtualFile> roots = TaskUtils.findRoots(initialFile, project, option);
      for (VirtualFile rootFile : roots) {
        if (optionName.equals(TaskUtils.extractCreatedTaskName(rootFile))) {
          continue;
        }

        if (option.isCheckSyntaxErrors() && PsiErrorElementUtil.hasErrors(project, rootFile)) {
          LOG.debug(rootFile.getName() + " has syntax errors. Skip task " + optionName);
          continue;
        }

        addTask(result, rootFile, option);
      }
    }
    return result;
  }

  /**
   * A task counts as file-dependent when its arguments or working directory contain "$File". For
   * example, arguments "$FileName$" give true, while arguments "--watch" with working dir
   * "$ProjectFileDir$" give false. The program path and output setting are not examined.
   */
  private static boolean dependOnFile(TaskOptions option) {
    final String fileBasedMacroPrefix = "$File";
    return StringUtil.notNullize(option.getArguments()).contains(fileBasedMacroPrefix) ||
           StringUtil.notNullize(option.getWorkingDir()).contains(fileBasedMacroPrefix);
  }

  /**
   * Groups tasks by file and keeps their order; the same task can appear under several root files.
   */
  private static void addTask(Map<VirtualFile, List<TaskOptions>> result, VirtualFile file, TaskOptions option) {
    List<TaskOptions> options = result.get(file);
    if (options == null) {
      options = new ArrayList<>();
      result.put(file, options);
    }

    options.add(option);
  }

  /**
   * Starts every task of a job. The shared tasksToFinish counter makes sure the file's slot is
   * released only after the last task reports completion through its remove callback.
   */
  private void runTasksForFileImpl(@Nullable Pair<DataContext, List<TaskOptions>> job) {
    // A null job comes from jobsInProgress.get when the entry has already been removed.
    if (job == null) return;
    VirtualFile file = CommonDataKeys.VIRTUAL_FILE.getData(job.getFirst());
    if (file == null) return;
    // An invalid file drops its entry and returns without resuming queued jobs.
    if (!file.isValid()) {
      jobsInProgress.remove(file);
      return;
    }

    LOG.debug("Run tasks " + TaskUtils.getPresentableNames(job.getSecond()) + " for " + file.getName());
    // Each call to a remove callback built on this counter decrements it; the call that reaches
    // zero finishes the job.
    final AtomicInteger tasksToFinish = new AtomicInteger(job.getSecond().size());


    for (TaskOptions taskOptions : job.getSecond()) {
      if (dependOnFile(taskOptions)) {
        FileTypeBackgroundTaskConsumer consumer = BackgroundTaskConsumer.findConsumerByFileType(file.getFileType());
        // A file-type consumer can decline a file for the task's environment settings. A declined
        // task still counts down immediately, so the job can complete.
        if (consumer != null && !consumer.isAvailable(file, taskOptions.getEnvData())) {
          if (LOG.isDebugEnabled()) {
            LOG.debug("Skip task " + taskOptions.getName() + " for " + file.getName());
          }
          createRemoveJob(file, job, tasksToFinish).run();
          continue;
        }
      }
      try {
        runTask(file, job, taskOptions, tasksToFinish);
      }
      catch (Throwable e) {
        // A failure in one task is logged and the loop continues with the job's remaining tasks.
        LOG.info("Cannot run " + taskOptions.getName() + " file watcher", e);
      }
    }
  }

  /**
   * Builds the completion callback shared by one job's tasks: count down, then either rerun a
   * newer job for the file or release the slot and resume queued jobs.
   */
  @NotNull
  private Runnable createRemoveJob(@NotNull final VirtualFile file,
                                   @NotNull final Pair<DataContext, List<TaskOptions>> job,
                                   @NotNull final AtomicInteger tasksToFinish) {
    return () -> {
      // Example: for a job of three tasks, the first two calls move the counter to 2 and then 1
      // and return; the third reaches 0 and continues.
      if (tasksToFinish.decrementAndGet() > 0) return;

      // remove(file, job) succeeds only while the map still holds this exact job. If a newer job
      // replaced it, the entry is kept and the newer job runs in the same slot.
      if (!jobsInProgress.remove(file, job)) {
        LOG.debug(file.getName() + " is dirty. Rerun job.");
        final Pair<DataContext, List<TaskOptions>> lastJob = jobsInProgress.get(file);
        runTasksForFileImpl(lastJob);
        return;
      }

      // With the slot freed, queued jobs are resumed until the cap is reached again; poll can
      // return null if another thread emptied the queue in between.
      while (!jobsInQueue.isEmpty() && jobsInProgress.size() < MAX_RUNNING_JOBS) {
        Pair<DataContext, List<TaskOptions>> jobInQueue = jobsInQueue.poll();
        if (jobInQueue != null) {
          final VirtualFile virtualFile = CommonDataKeys.VIRTUAL_FILE.getData(jobInQueue.getFirst());
          if (virtualFile != null) {
            LOG.debug("Resume job " + virtualFile.getName());
            // If the file already has a running job, the resumed one becomes its replacement and
            // runs when that job finishes.
            if (jobsInProgress.put(virtualFile, jobInQueue) == null) {
              runTasksForFileImpl(jobInQueue);
            }
          }
        }
      }
    };
  }

  /**
   * Builds the command line on the calling thread, then uses invokeLater to queue a background
   * task that runs the process and handles its result.
   */
  private void runTask(@NotNull VirtualFile file, final Pair<DataContext, List<TaskOptions>> job, final TaskOptions taskOptions, AtomicInteger tasksToFinish) {
    final DataContext dataContext = job.getFirst();

    final Runnable removeJob = createRemoveJob(file, job, tasksToFinish);

    final Project project = CommonDataKeys.PROJECT.getData(dataContext);
    if (project == null) {
      LOG.warn("No project!");
      return;
    }

    final GeneralCommandLine commandLine;
    try {
      // If the command line cannot be built, for example because no executable is found, the
      // watcher is disabled, the user is notified and the task counts as finished.
      commandLine = createCommandLine(dataContext, taskOptions);
    }
    catch (Exception e) {
      LOG.debug(e);
      disableWatcherAndNotify(e, project, taskOptions);
      removeJob.run();
      return;
    }

    File workingIoDir = commandLine.getWorkDirectory();
    // Resolved once and reused to locate relative paths in problem output and in console
    // hyperlinks.
    final VirtualFile workingDir = workingIoDir != null ? LocalFileSystem.getInstance().findFileByIoFile(workingIoDir) : null;

    LOG.debug("Run task " + taskOptions.getName() + " for " + file.getName());
    ApplicationManager.getApplication().invokeLater(new Runnable() {
      @Override
      public void run() {
        // A cancellable backgroundable task: run executes on a background thread, and onSuccess or
        // onCancel run on the dispatch thread afterwards.
        new Task.Backgroundable(project, "Executing Tasks", true) {
          // Stays null when the process could not be started, so handleSuccess returns early but
          // removeJob still runs.
          ProcessOutput output = null;
          private CapturingProcessHandler myProcessHandler;
          private HistoryProcessListener myHistoryProcessListener;

          @Override
          public void run(@NotNull ProgressIndicator indicator) {
            indicator.setText("Executing '" + taskOptions.getName() + "' task...");
            indicator.setFraction(0.0);
            try {
              myProcessHandler = new CapturingProcessHandler(commandLine);
              ProcessTerminatedListener.attach(myProcessHandler);
              // Kept so showOrHideRunWindowIfNeeded can pass it to the console's handler through
              // apply.
              myHistoryProcessListener = new HistoryProcessListener();
              myProcessHandler.addProcessListener(myHistoryProcessListener);
              // Blocks this background thread while the process runs and returns its captured
              // stdout, stderr and exit code.
              output = myProcessHandler.runProcessWithProgressIndicator(indicator);
            }
            catch (ExecutionException e) {
              LOG.info(e);
              disableWatcherAndNotify(e, project, taskOptions);
            }
            indicator.setFraction(1.0);
          }

          @Override
          public void onSuccess() {
            if (project.isDisposed()) return;
            try {
              handleSuccess();
            }
            finally {
              // Running removeJob in finally keeps the job countdown moving even when result
              // handling throws.
              removeJob.run();
            }
          }

          public void handleSuccess() {
            if (output == null) return;

            LOG.debug(commandLine.getCommandLineString() + " exited with exit code: " + output.getExitCode());
            LOG.debug(output.getStdout());
            LOG.debug(output.getStderr());

            // Problems are parsed only when output filters are configured and the source file
            // still exists.
            if (taskOptions.getOutputFilters().length > 0 && file.isValid()) {
              processFilters(project, output, taskOptions, file, workingDir);
            }

            showOrHideRunWindowIfNeeded();

            // Output files are written and refreshed inside a write action; if macro expansion is
            // cancelled, the watcher is disabled and no files are reported.
            List<VirtualFile> outputFiles = ApplicationManager.getApplication().runWriteAction(new Computable<List<VirtualFile>>() {
              @Override
              public List<VirtualFile> compute() {
                try {
                  // A bad exit code suppresses writing stdout into the output file, but the listed
                  // outputs are still refreshed.
                  return refreshOutputFiles(isBadExitCode(output));
                }
                catch (Macro.ExecutionCancelledException e) {
                  LOG.debug(e);
                  disableWatcherAndNotify(e, project, taskOptions);
                  return Collections.emptyList();
                }
              }
            });

            for (OutputFilesHandler outputFilesHandler : OutputFilesHandler.EP_NAME.getExtensions()) {
              outputFilesHandler.handleRefresh(dataContext, file, taskOptions, outputFiles);
            }

            // After the task's own outputs, generated files of files that depend on this one are
            // recomputed and refreshed.
            updateOutputFilesOfDependencies();
          }

          private void showOrHideRunWindowIfNeeded() {
            if (myProject == null || myProject.isDisposed()) return;
            Pair<TaskOptions, VirtualFile> taskAndFilePair = Pair.create(taskOptions, file);
            // The console is shown when behavior is ALWAYS, or when it is ERROR and isBadExitCode
            // holds. Otherwise, any console left by an earlier run for this file is closed.
            if (taskOptions.getExitCodeBehavior() == TaskOptions.ExitCodeBehavior.ALWAYS
                || (isBadExitCode(output) && taskOptions.getExitCodeBehavior() == TaskOptions.ExitCodeBehavior.ERROR)) {
              // Wraps the already finished process for display and tags it with the task and file,
              // so the else branch can find this console on a later run.
              BaseOSProcessHandler handler = new ColoredProcessHandler(myProcessHandler.getProcess(), commandLine.getCommandLineString());
              handler.putUserData(TASK_AND_FILE_KEY, taskAndFilePair);
              RunContentExecutor runContentExecutor = new RunContentExecutor(project, handler);
              runContentExecutor = runContentExecutor.withActivateToolWindow(false);

              // Each output filter adds a console filter that turns matching lines into links to
              // problem locations, resolved against the working directory.
              for (FilterInfo filterInfo : taskOptions.getOutputFilters()) {
                TaskProblemFinder taskProblemFinder = new TaskProblemFinder(filterInfo.getRegExp(), taskOptions.getOutputSettings());
                runContentExecutor = runContentExecutor.withFilter(taskProblemFinder.getFilter(project, workingDir, file));
              }

              runContentExecutor.run();
              // Ties the executor's lifetime to the project, so it is disposed when the project
              // closes.
              Disposer.register(myProject, runContentExecutor);
              myHistoryProcessListener.apply(handler);
            }
            else {
              List<RunContentDescriptor> allDescriptors =
                ExecutionManager.getInstance(myProject).getContentManager().getAllDescriptors();

              // Matches a console for the same file that came from the same task, or from a task
              // no longer present in the project's options. Example: a watcher with ERROR behavior
              // that failed on a file earlier now succeeds, so its old console is removed.
              RunContentDescriptor runContentDescriptor = ContainerUtil.find(allDescriptors, descriptor -> {
                ProcessHandler processHandler = descriptor.getProcessHandler();
                if (processHandler == null) return false;

                Pair<TaskOptions, VirtualFile> data = processHandler.getUserData(TASK_AND_FILE_KEY);
                if (data != null && data.getSecond().equals(taskAndFilePair.getSecond())) {
                  if (data.getFirst().equals(taskAndFilePair.getFirst())) {
                    return true;
                  }
                  if (!ProjectTasksOptions.getInstance(project).containsTask(data.getFirst())) {
                    return true;
                  }
                }
                return false;
              });

              if (runContentDescriptor != null) {
                RunContentManager runContentManager = ExecutionManager.getInstance(project).getContentManager();
                Executor executor = DefaultRunExecutor.getRunExecutorInstance();
                runContentManager.removeRunContent(executor, runContentDescriptor);
              }
            }
          }

          @Override
          public void onCancel() {
            super.onCancel();
            removeJob.run();
          }

          // The output setting is a colon-separated list of paths. For example,
          // "$FileNameWithoutExtension$.css:$FileNameWithoutExtension$.css.map" gives two paths.
          // On success with stdout as output, stdout is written to the first path, and then every
          // path is refreshed.
          final List<VirtualFile> refreshOutputFiles(boolean badExitCode) throws Macro.ExecutionCancelledException {
            String workingDirPath = TaskRunnerImpl.expandMacros(taskOptions.getWorkingDir(), dataContext, true);
            String[] outputPaths = taskOptions.getOutput().split(":");
            if (!badExitCode && taskOptions.isOutputFromStdout() && outputPaths.length > 0) {
              String pathToWrite = TaskRunnerImpl.expandMacros(outputPaths[0], dataContext, true);
              // A relative path is resolved against the expanded working directory, or against the
              // source file's parent when that directory is empty.
              String pathToWritePath = getOutputFilePath(file, workingDirPath, pathToWrite);
              if (pathToWritePath != null) {
                File fileToRefresh = new File(FileUtil.toSystemDependentName(pathToWritePath));
                try {
                  FileUtil.writeToFile(fileToRefresh, output.getStdout());
                }
                catch (IOException e) {
                  // A write failure is only logged; the refresh below still runs for every path.
                  LOG.debug(e);
                }
              }
            }
            List<VirtualFile> outputFiles = new ArrayList<>(outputPaths.length);
            for (String outputFilePath : outputPaths) {
              outputFilePath = TaskRunnerImpl.expandMacros(outputFilePath, dataContext, true);
              // Paths that cannot be resolved to a file after refreshing are left out of the
              // returned list.
              VirtualFile outputFile = refreshOutput(file, workingDirPath, outputFilePath, taskOptions.getName(), CommonDataKeys.PROJECT.getData(dataContext));
              if (outputFile != null) {
                outputFiles.add(outputFile);
              }
            }
            return outputFiles;
          }

          // Uses the first dependency finder that asks to update generated files and accepts this
          // extension; the break makes sure at most one finder searches.
          private void updateOutputFilesOfDependencies() {
            if (project.isDisposed()) return;

            String extension = file.getExtension();
            GlobalSearchScope scope = taskOptions.getFileScope(project);

            for (FileDependencyFinder dependencyFinder : FileDependencyFinder.EP_NAME.getExtensions()) {
              if (dependencyFinder.updateGeneratedFilesOfDependencies() &&
                  dependencyFinder.accept(extension)) {
                dependencyFinder.findDependenciesAsync(project, file, scope, true, (dependencies)-> {
                    handleOutputFilesOfDependencies(dependencies);
                });
                break;
              }
            }
          }

          // Computes the expected generated files of each dependency. Files already known to the
          // VFS are refreshed in one async batch, and unknown ones are looked up with
          // refreshAndFindFileByUrl on the dispatch thread. update then records each output and
          // notifies the handlers.
          private void handleOutputFilesOfDependencies(@NotNull Set<VirtualFile> dependencies) {
            if (dependencies.isEmpty()) return;

            List<WatchedFile> watchedFiles = ContainerUtil.newArrayList();
            for (VirtualFile dependency : dependencies) {
              try {
                watchedFiles.add(createWatchedFile(dependency));
              }
              catch (Macro.ExecutionCancelledException e) {
                LOG.debug(e);
                disableWatcherAndNotify(e, project, taskOptions);
                // One failed macro expansion disables the watcher and abandons the whole batch, so
                // no partial results are recorded.
                return;
              }
            }

            List<WatchedFile.GeneratedFile> filesToRefresh = ContainerUtil.newArrayList();
            VirtualFileManager fileManager = VirtualFileManager.getInstance();
            List<VirtualFile> foundFilesToRefresh = ContainerUtil.newArrayList();
            for (WatchedFile watchedFile : watchedFiles) {
              for (WatchedFile.GeneratedFile generatedFile : watchedFile.getGeneratedFiles()) {
                VirtualFile foundFile = fileManager.findFileByUrl(generatedFile.getUrl());
                if (foundFile != null && foundFile.isValid()) {
                  generatedFile.setFile(foundFile);
                  foundFilesToRefresh.add(foundFile);
                } else {
                  filesToRefresh.add(generatedFile);
                }
              }
            }

            // Asynchronous, recursive refresh of every generated file that was already found.
            RefreshQueue.getInstance().refresh(true, true, null, foundFilesToRefresh);

            Runnable update = () -> {
              List<VirtualFile> outputFiles = ContainerUtil.newArrayList();
              for (WatchedFile watchedFile : watchedFiles) {
                VirtualFile sourceFile = watchedFile.getSourceFile();
                for (WatchedFile.GeneratedFile generatedFile : watchedFile.getGeneratedFiles()) {
                  VirtualFile outputFile = generatedFile.getFile();
                  // Directories and files that are still missing after the refresh are neither
                  // recorded nor reported.
                  if (outputFile != null  && outputFile.isValid() && !outputFile.isDirectory()) {
                    outputFiles.add(outputFile);
                    TaskUtils.saveOutputFileInfo(outputFile, taskOptions.getName(), sourceFile);
                  }
                }
              }
              for (OutputFilesHandler outputFilesHandler : OutputFilesHandler.EP_NAME.getExtensions()) {
                outputFilesHandler.handleRefresh(dataContext, file, taskOptions, outputFiles);
              }
            };

            if (!filesToRefresh.isEmpty()) {
              // Runs at once if already on the dispatch thread, otherwise later on it; the missing
              // files are resolved before update reads them.
              UIUtil.invokeLaterIfNeeded(() -> {
                    for (WatchedFile.GeneratedFile generatedFile : filesToRefresh) {
                      VirtualFile refreshedFile = fileManager.refreshAndFindFileByUrl(generatedFile.getUrl());
                      if (refreshedFile != null) {
                        generatedFile.setFile(refreshedFile);
                      }
                    }
                    update.run();
                  }
              );
            }
            else {
              UIUtil.invokeLaterIfNeeded(() -> update.run());
            }
          }

          // Expands the output paths with the dependency as the current file and an empty working
          // directory, so relative outputs resolve against the dependency's own parent directory.
          private WatchedFile createWatchedFile(@NotNull VirtualFile file) throws Macro.ExecutionCancelledException {
            String[] outputPaths = taskOptions.getOutput().split(":");
            WatchedFile watchedFile = new WatchedFile(file);
            for (String outputFilePath : outputPaths) {
              final Map<String, Object> fileMap = Collections.singletonMap(CommonDataKeys.VIRTUAL_FILE.getName(), file);
              DataContext newDataContext = SimpleDataContext.getSimpleContext(fileMap, dataContext);
              String expandedOutputPath = TaskRunnerImpl.expandMacros(outputFilePath, newDataContext, true);
              String newOutputFilePath = getOutputFilePath(file, "", expandedOutputPath);
              if (StringUtil.isNotEmpty(newOutputFilePath)) {
                watchedFile.addUrl(VfsUtilCore.pathToUrl(newOutputFilePath));
              }
            }
            return watchedFile;
          }
        }.setCancelText("Stop").queue();
      }
    }, ModalityState.any());
  }

  @Nullable
  static String expandMacros(final String macrosString, DataContext dataContext, boolean systemIndependentName) throws Macro.ExecutionCancelledException {
    String expandedString = MacroManager.getInstance().expandMacrosInString(macrosString, false, dataContext);
    if (expandedString == null) return null;
    return systemIndependentName ? FileUtil.toSystemIndependentName(expandedString) : expandedString;
  }

  /**
   * Disables the watcher by name in the project's task options, then posts an error notification.
   * Its link opens the watchers settings with that task selected, so the user can correct and
   * re-enable it.
   */
  static void disableWatcherAndNotify(Exception e, final Project project, final TaskOptions taskOptions) {
    ProjectTasksOptions.getInstance(project).setEnabledForTask(taskOptions.getName(), false);
    Notification notification = new Notification(BackgroundTaskBundle.message("inspections.group.name"),
                                                 BackgroundTaskBundle.message("execution.exception",
                                                                              taskOptions.getName()) +
                                                 " <a href=\"define\">" + "Fix it" + "</a>.",
                                                 e.getMessage(), NotificationType.ERROR,
                                                 new NotificationListener.Adapter() {
                                                   @Override
                                                   protected void hyperlinkActivated(@NotNull Notification notification,
                                                                                     @NotNull HyperlinkEvent e) {
                                                     final WatchersConfigurable configurable = new WatchersConfigurable(project);
                                                     ShowSettingsUtil.getInstance()
                                                       .editConfigurable(project,
                                                                         configurable, () -> configurable.getPanel().selectTaskByName(taskOptions.getName()));
                                                   }
                                                 });

    notification.notify(project);
  }

  private void processFilters(@NotNull final Project project,
                              ProcessOutput output,
                              TaskOptions taskOptions,
                              VirtualFile file,
                              @Nullable VirtualFile workingDir) {

    // Clears this task's earlier problems for the file first, so stale markers disappear even when
    // the new run reports none.
    getProblemsHolder().clearByInitializer(file, taskOptions.getName());

    List<TaskProblemDescription> problems = TaskProblemFinder.findProblems(output.getStderrLines(false), taskOptions);
    // Stdout is scanned unless it is the task's payload on a successful run. Example: with stdout
    // as output and exit 0, only stderr is scanned; with exit 1, both are scanned.
    if (!taskOptions.isOutputFromStdout() || isBadExitCode(output)) {
      problems.addAll(TaskProblemFinder.findProblems(output.getStdoutLines(false), taskOptions));
    }

    if (!problems.isEmpty()) {
      processFilters(project, problems, taskOptions, file, workingDir);
    }

    // Restarts highlighting so the cleared or updated problems are redrawn for the source file.
    final PsiFile psiFile = PsiManager.getInstance(project).findFile(file);
    if (psiFile != null) {
      DaemonCodeAnalyzer.getInstance(project).restart(psiFile);
    }
  }

  static boolean isBadExitCode(ProcessOutput output) {
    // 137 = 128 + SIGKILL, a killed process does not count as a failure
    return output.getExitCode() != 0 && output.getExitCode() != 137;
  }

  /**
   * Groups problems by the file they resolve to and drops those that resolve to nothing. Each
   * group is stored with the file's current PSI modification stamp and the source file and task
   * name, and then highlighting is restarted for that file.
   */
  public void processFilters(@NotNull final Project project,
                             List<TaskProblemDescription> problems,
                             TaskOptions taskOptions,
                             @NotNull VirtualFile file,
                             @Nullable VirtualFile workingDir) {
    Map<VirtualFile, List<TaskProblemDescription>> file2problems = new THashMap<>();
    for (TaskProblemDescription problem : problems) {
      VirtualFile fileWithProblem = findFile(problem, workingDir, file);
      if (fileWithProblem != null) {
        addProblem(file2problems, fileWithProblem, problem);
      }
    }
    for (Map.Entry<VirtualFile, List<TaskProblemDescription>> entry : file2problems.entrySet()) {
      VirtualFile currentFile = entry.getKey();
      final PsiFile psiFile = PsiManager.getInstance(project).findFile(currentFile);
      if (psiFile != null) {

        getProblemsHolder().addProblems(currentFile, psiFile.getModificationStamp(), file, taskOptions.getName(),
                                        entry.getValue());

        DaemonCodeAnalyzer.getInstance(project).restart(psiFile);
      }
    }
  }

  private static void addProblem(Map<VirtualFile, List<TaskProblemDescription>> file2problem,
                                 VirtualFile virtualFile,
                                 TaskProblemDescription problem) {
    List<TaskProblemDescription> problems = file2problem.get(virtualFile);
    if (problems == null) {
      problems = new ArrayList<>();
      file2problem.put(virtualFile, problems);
    }
    problems.add(problem);
  }

  @Nullable
  public static VirtualFile findFile(@NotNull final TaskProblemDescription problem,
                                     @Nullable final VirtualFile workingDir,
                                     @NotNull final VirtualFile currentFile) {
    // A problem without a path belongs to the source file. Otherwise the path is tried as given,
    // then relative to workingDir; for example, "src/a.scss" with working dir /proj resolves to
    // /proj/src/a.scss.
    if (StringUtil.isEmptyOrSpaces(problem.getPath())) return currentFile;
    String path = FileUtil.toSystemIndependentName(problem.getPath());
    VirtualFile result = LocalFileFinder.findFile(path);
    return result != null ? result : VfsUtil.findRelativeFile(workingDir, path.split("/"));
  }

  /**
   * Marks the URL as refreshing before the synchronous refresh-and-find, and keeps that mark until
   * the asynchronous recursive refresh reports completion.
   */
  @Nullable
  final VirtualFile refreshOutput(@NotNull VirtualFile sourceFile,
                                  String workingDirPath,
                                  String outputFilePath,
                                  String watcherName,
                                  @Nullable Project project) {
    outputFilePath = getOutputFilePath(sourceFile, workingDirPath, outputFilePath);
    if (outputFilePath == null) {
      return null;
    }
    String url = VfsUtilCore.pathToUrl(outputFilePath);
    myFilesInRefreshState.add(url);
    VirtualFile outputFile = VirtualFileManager.getInstance().refreshAndFindFileByUrl(url);
    if (outputFile != null) {
      // Marking the file dirty makes the following refresh rescan it and its children, even if the
      // VFS considers them current.
      if (outputFile instanceof NewVirtualFile) {
        ((NewVirtualFile)outputFile).markDirtyRecursively();
      }
      myPendingRefreshes.incrementAndGet();
      // In the completion callback, a regular output file other than the source is handed to
      // FwTaskRunner.tryFindTasksAndRun through the queue processor, so watchers configured for
      // generated files run in turn.
      outputFile.refresh(true, true, () -> {
        myPendingRefreshes.decrementAndGet();
        myFilesInRefreshState.remove(url);
        if (!outputFile.isDirectory() && !sourceFile.equals(outputFile) && project != null) {
          myQueueProcessor.add(() -> FwTaskRunner.tryFindTasksAndRun(project, outputFile));
        }
      });
      if (!outputFile.isDirectory()) {
        // Records the producing watcher and source on the output, which
        // computeFilesAndTasksToPerform reads to skip the task's own outputs.
        TaskUtils.saveOutputFileInfo(outputFile, watcherName, sourceFile);
      }
    }
    else {
      // No file was found, so no refresh callback will clear the mark; it is removed here instead.
      myFilesInRefreshState.remove(url);
    }
    return outputFile;
  }

  @Nullable
  static String getOutputFilePath(VirtualFile virtualFile, String workingDirPath, String outputFilePath) {
    if (!FileUtil.isAbsolute(outputFilePath)) {
      final String basePath = StringUtil.isEmpty(workingDirPath) ? virtualFile.getParent().getPath() : workingDirPath;
      outputFilePath = TaskUtils.getPathByRelativePath(basePath, outputFilePath, "/");
    }
    return outputFilePath;
  }

  private static GeneralCommandLine createCommandLine(final DataContext dataContext, final TaskOptions options) throws Exception {
    // Macro expansion and command-line building run inside a read action; their checked exceptions
    // propagate to runTask, which disables the watcher.
    return ApplicationManager.getApplication().runReadAction(new ThrowableComputable<GeneralCommandLine, Exception>() {
      @Override
      public GeneralCommandLine compute() throws Exception {
        return doCreateCommandLine(dataContext, options);
      }
    });
  }

  @NotNull
  private static GeneralCommandLine doCreateCommandLine(final DataContext dataContext, final TaskOptions options) throws ExecutionException, Macro.ExecutionCancelledException {

    GeneralCommandLine commandLine = new GeneralCommandLine();

    options.getEnvData().configureCommandLine(commandLine, true);
    // Stderr stays apart from stdout, so stdout written to an output file holds no warnings and
    // problem filters read stderr on every exit code.
    commandLine.setRedirectErrorStream(false);
    // Output is decoded with the project's default charset, or with the IDE-wide default when
    // there is no project or it has none.
    commandLine.withCharset(getCharset(CommonDataKeys.PROJECT.getData(dataContext)));

    // The working dir and program get a first expansion pass here and a second one through
    // expandMacros below; arguments get both passes in the loop.
    String workingDir = MacroManager.getInstance().expandMacrosInString(options.getWorkingDir(), true, dataContext);
    String exePath = MacroManager.getInstance().expandMacrosInString(options.getProgram(), true, dataContext);

    // Arguments are split before macros are expanded, so a quoted argument or an expanded file
    // path containing spaces stays a single parameter.
    List<String> rawArguments = ParametersListUtil.parse(options.getArguments());
    for (String rawArgument : rawArguments) {

      String expanded = MacroManager.getInstance().expandMacrosInString(rawArgument, true, dataContext);
      String result = MacroManager.getInstance().expandMacrosInString(expanded, false, dataContext);

      // An argument that expands to null is passed as an empty string instead of being dropped.
      commandLine.addParameter(StringUtil.notNullize(result));
    }

    EnvironmentUtil.inlineParentOccurrences(commandLine.getEnvironment());

    String workDirExpanded = expandMacros(workingDir, dataContext, true);
    // The work directory is set only when the expansion is non-empty; otherwise GeneralCommandLine
    // keeps its default.
    if (!StringUtil.isEmpty(workDirExpanded)) {
      commandLine.withWorkDirectory(workDirExpanded);
    }

    exePath = expandMacros(exePath, dataContext, true);
    if (exePath == null || StringUtil.isEmpty(exePath)) {
      throw new ExecutionException(BackgroundTaskBundle.message("invalide.executable"));
    }

    // A program not found at the given path is looked up on PATH; if it is not found there either,
    // building fails with the invalid-executable message.
    File exeFile = new File(exePath);
    if (!exeFile.exists()) {
      exeFile = PathEnvironmentVariableUtil.findInPath(exePath);
    }
    if (exeFile == null) throw new ExecutionException(BackgroundTaskBundle.message("invalide.executable"));

    String basename = exeFile.getName();
    // Example: on macOS "/Applications/Foo.app" runs as "open -a /Applications/Foo.app args…", and
    // a ".jar" runs as "java -jar tool.jar args…". On Windows a ".cmd" or ".bat" runs through
    // "cmd.exe /D /C call script args…". The expanded path, not the PATH lookup result, is
    // prepended.
    if (SystemInfo.isMac && exeFile.isDirectory() && basename.endsWith(".app")) {
      commandLine.setExePath("open");
      commandLine.getParametersList().prependAll("-a", exePath);
    }
    else if (StringUtil.endsWithIgnoreCase(basename, ".jar")) {
      commandLine.setExePath(getJDKExecutablePath());
      commandLine.getParametersList().prependAll("-jar", exePath);
    }
    else if (SystemInfo.isWindows && (StringUtil.endsWithIgnoreCase(basename, ".cmd") || StringUtil.endsWithIgnoreCase(basename, ".bat"))) {
      commandLine.setExePath("cmd.exe");
      commandLine.getParametersList().prependAll("/D", "/C", "call", exePath);
    }
    else {
      commandLine.setExePath(exePath);
    }

    return commandLine;
  }

  @NotNull
  private static Charset getCharset(@Nullable Project project) {
    Charset charset = null;
    if (project != null) {
      charset = EncodingProjectManager.getInstance(project).getDefaultCharset();
    }
    if (charset == null) {
      charset = EncodingManager.getInstance().getDefaultCharset();
    }
    return charset;
  }

  private static String getJDKExecutablePath() {
    // Uses the java launcher under the running JVM's home, so jar tasks run on the IDE's own
    // runtime.
    return SystemProperties.getJavaHome() + "/bin/java";
  }
}
