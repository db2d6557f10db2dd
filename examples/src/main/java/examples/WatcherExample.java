/*
 * Loads the tasks given on the command line into the project's task options, runs them for one
 * changed file and waits until the runner is idle. It then walks the project base folder once and
 * reuses that list three ways: contents of files modified since just before the run, problems the
 * runner recorded for each path, and each task's enabled state as the options hold it afterwards.
 */
package examples;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.plugins.watcher.FwTaskRunner;
import com.intellij.plugins.watcher.TaskRunner;
import com.intellij.plugins.watcher.model.ProjectTasksOptions;
import com.intellij.plugins.watcher.model.TaskOptions;
import com.intellij.tools.FilterInfo;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * File watchers: the project's tasks run on a changed file.
 * Usage: WatcherExample FOLDER CHANGED_FILE TASK...
 * A TASK is fields split by '|': name=N, ext=EXTENSION, program=P, args=ARGS (macros such as $FilePath$),
 * dir=WORKING_DIR, output=PATHS (':'-separated), stdout (output from stdout), filter=REGEXP (repeatable;
 * $FILE_PATH$ $LINE$ $COLUMN$ $MESSAGE$), scope=NAME, console=ALWAYS|ERROR|NEVER.
 * Prints the files the tasks wrote, the problems they reported, notifications and which tasks stay enabled.
 */
public class WatcherExample {
  public static void main(String[] args) throws Exception {
    // Needs at least two arguments; every later argument is one task definition, and zero tasks is
    // allowed.
    Project project = new Project(args[0]);
    VirtualFile changed = LocalFileSystem.getInstance().findFileByIoFile(new File(args[1]));
    List<TaskOptions> tasks = new ArrayList<>();
    for (int i = 2; i < args.length; i++) tasks.add(parseTask(args[i]));
    // The tasks are stored before the run, so tryFindTasksAndRun finds them in the project's
    // options.
    ProjectTasksOptions.getInstance(project).setTasks(tasks);

    // One second of slack: a file modified up to a second before the run still counts as written.
    long start = System.currentTimeMillis() - 1000;
    FwTaskRunner.tryFindTasksAndRun(project, changed);
    // Polls isBusy every 50 ms below; reporting starts only once the runner is idle.
    TaskRunner runner = TaskRunner.getInstance(project);
    while (runner.isBusy()) Thread.sleep(50);

    Path base = Path.of(project.getBasePath());
    List<File> files = Files.walk(base).map(Path::toFile).toList();
    for (File file : files) {
      // The changed file itself is left out even if a task rewrote it.
      if (file.isFile() && file.lastModified() >= start && !file.equals(new File(changed.getPath()))) {
        System.out.println("Written " + base.relativize(file.toPath()) + ":\n" + Files.readString(file.toPath()));
      }
    }
    for (File file : files) {
      VirtualFile virtualFile = LocalFileSystem.getInstance().findFileByIoFile(file);
      runner.getProblemsHolder().getProblems(virtualFile).forEach(problem -> System.out.println("Problem: " + problem));
    }
    for (TaskOptions task : tasks) {
      boolean enabled = ProjectTasksOptions.getInstance(project).isTaskEnabled(task.getName());
      System.out.println("Task " + task.getName() + ": " + (enabled ? "enabled" : "disabled"));
    }
  }

  static TaskOptions parseTask(String definition) {
    TaskOptions task = new TaskOptions();
    // Arguments and output start as empty strings, so a definition without args= or output= leaves
    // them empty.
    task.setArguments("");
    task.setOutput("");
    List<FilterInfo> filters = new ArrayList<>();
    // split drops trailing empty fields, so "name=a|" is accepted, but an empty field in the
    // middle, as in "name=a||ext=b", reaches default and throws.
    for (String field : definition.split("\\|")) {
      // Key is the text before the first '=', or the whole field; value is the rest minus that
      // '='. E.g. "args=-x=1" gives key args and value "-x=1"; "stdout" gives key stdout and value
      // "".
      String key = field.contains("=") ? field.substring(0, field.indexOf('=')) : field;
      String value = field.substring(key.length()).replaceFirst("^=", "");
      switch (key) {
        case "name" -> task.setName(value);
        case "ext" -> task.setFileExtension(value);
        case "program" -> task.setProgram(value);
        case "args" -> task.setArguments(value);
        case "dir" -> task.setWorkingDir(value);
        case "output" -> task.setOutput(value);
        case "stdout" -> task.setOutputFromStdout(true);
        // Filters are named filter0, filter1 and so on, in the order they appear.
        case "filter" -> filters.add(new FilterInfo(value, "filter" + filters.size(), ""));
        case "scope" -> task.setScopeName(value);
        // valueOf is case-sensitive and throws on any other name.
        case "console" -> task.setExitCodeBehavior(TaskOptions.ExitCodeBehavior.valueOf(value));
        default -> throw new IllegalArgumentException("Unknown task field: " + field);
      }
    }
    task.setOutputFilters(filters.toArray(new FilterInfo[0]));
    return task;
  }
}
