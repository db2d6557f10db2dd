/*
 * Runs file-watcher tasks through `FwTaskRunner`, with node as the program and small scripts that
 * `setUp` writes into a temp folder. `task` builds options for `.txt` files that run in the file's
 * folder. `run` stores the tasks in `ProjectTasksOptions`, triggers the watcher for the current
 * `file`, and waits for `TaskRunner` to go idle. Tests check output files and macro expansion,
 * problems parsed by output filters, skipping of files with syntax errors, disabling of tasks that
 * cannot start, and queuing of repeated triggers. node must be on the PATH.
 */
package com.intellij.plugins.watcher;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.plugins.watcher.model.ProjectTasksOptions;
import com.intellij.plugins.watcher.model.TaskOptions;
import com.intellij.tools.FilterInfo;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/** A changed file runs its tasks through FwTaskRunner and TaskRunnerImpl, with node as the program. */
class TaskRunnerImplTest {
  @TempDir Path dir;
  Project project;
  /**
   * `run` triggers the task on this field, so tests reassign it before calling `run`.
   */
  VirtualFile file;

  @BeforeEach
  void setUp() throws Exception {
    // prints its extra arguments, then the file upper-cased; warns on stderr when the file says "warn"; fails when it says "bad"
    Files.writeString(dir.resolve("upper.js"), "const text = require('fs').readFileSync(process.argv[2], 'utf8');\n" +
                                                "if (process.argv.length > 3) console.log(process.argv.slice(3).join('|'));\n" +
                                                "if (text.includes('warn')) console.error('1: warned');\n" +
                                                "process.stdout.write(text.toUpperCase());\n" +
                                                "process.exitCode = text.includes('bad') ? 1 : 0;\n");
    // reports each line that says "bad", and one line of a file that does not exist
    Files.writeString(dir.resolve("check.js"), "const lines = require('fs').readFileSync(process.argv[2], 'utf8').split('\\n');\n" +
                                                "lines.forEach((l, i) => { if (l.includes('bad')) console.log(`${process.argv[2]}:${i + 1}:3 bad word`); });\n" +
                                                "console.log('missing.txt:1:1 elsewhere');\n");
    project = new Project(dir.toString());
    // The default text "1: fine" matches the filter "^$LINE$: $MESSAGE$" only if the script's
    // stream is read for problems.
    file = write("1: fine\n");
  }

  /**
   * Every call overwrites `a.txt` and returns it again.
   */
  private VirtualFile write(String text) throws Exception {
    Files.writeString(dir.resolve("a.txt"), text);
    return LocalFileSystem.getInstance().findFileByPath(dir.resolve("a.txt").toString());
  }

  private static TaskOptions task(String name, String program, String arguments, String output, String filter) {
    TaskOptions task = new TaskOptions();
    task.setName(name);
    task.setFileExtension("txt");
    task.setProgram(program);
    task.setArguments(arguments);
    task.setWorkingDir("$FileDir$");
    task.setOutput(output);
    // Stdout becomes the output only when an output path is given; with null it is not captured.
    task.setOutputFromStdout(output != null);
    // Without a filter the task gets an empty array rather than null.
    task.setOutputFilters(filter == null ? new FilterInfo[0] : new FilterInfo[]{new FilterInfo(filter, "f", "")});
    return task;
  }

  private TaskRunner run(TaskOptions... tasks) throws InterruptedException {
    // With no tasks given, `run` only waits; tests use this after triggering the watcher
    // themselves.
    if (tasks.length > 0) {
      ProjectTasksOptions.getInstance(project).setTasks(List.of(tasks));
      FwTaskRunner.tryFindTasksAndRun(project, file);
    }
    TaskRunner runner = TaskRunner.getInstance(project);
    // The wait polls every 50 ms for at most about 10 s, and the assertion fails the test if the
    // runner is still busy.
    for (int i = 0; i < 200 && runner.isBusy(); i++) Thread.sleep(50);
    assertFalse(runner.isBusy());
    return runner;
  }

  @Test
  void outputFromStdoutIsWrittenWithMacrosExpanded() throws Exception {
    // `upper.js` reads its first argument and prints the remaining ones joined with "|". The
    // output name "$FileNameWithoutExtension$.out" becomes `a.out`.
    TaskRunner runner = run(task("upper", "node", "upper.js $FilePath$ $FileName$ $FileNameWithoutExtension$ $FileDir$ $ProjectFileDir$",
                                 "$FileNameWithoutExtension$.out", "^$LINE$: $MESSAGE$"));
    String base = dir.toString();
    // The macros expand to "a.txt" (file name), "a" (name without extension) and the temp folder
    // twice (file folder and project folder). The upper-cased file follows them.
    assertEquals("a.txt|a|" + base + "|" + base + "\n1: FINE\n", Files.readString(dir.resolve("a.out")));
    // with a good exit code stdout is the output, not problems
    assertTrue(runner.getProblemsHolder().getProblems(file).isEmpty());
  }

  @Test
  void stderrOfAGoodRunStaysOutOfTheOutputAndGivesProblems() throws Exception {
    file = write("1: warn\n");
    TaskRunner runner = run(task("upper", "node", "upper.js $FilePath$", "a.out", "^$LINE$: $MESSAGE$"));
    assertEquals("1: WARN\n", Files.readString(dir.resolve("a.out")));
    assertEquals("[null:1:0: warned]", runner.getProblemsHolder().getProblems(file).toString());
  }

  @Test
  void badExitCodeLeavesOutputUnwrittenAndReadsProblemsFromStdout() throws Exception {
    file = write("2: bad\n");
    // "bad" makes `upper.js` exit with 1, so nothing is written to the output.
    TaskRunner runner = run(task("upper", "node", "upper.js $FilePath$", "a.out", "^$LINE$: $MESSAGE$"));
    assertFalse(Files.exists(dir.resolve("a.out")));
    assertEquals("[null:2:0: BAD]", runner.getProblemsHolder().getProblems(file).toString());
  }

  @Test
  void problemsAreParsedPerFileAndReplacedByTheNextRun() throws Exception {
    file = write("ok\nbad\n");
    // Passing null makes stdout the source of problems rather than output, and `setOutput("")`
    // then clears the null path.
    TaskOptions check = task("check", "node", "check.js $FileName$", null, "$FILE_PATH$:$LINE$:$COLUMN$ $MESSAGE$");
    check.setOutput("");
    TaskRunner runner = run(check);
    // `check.js` flags the second line at column 3. Its "missing.txt" line names another file, so
    // it is not among `a.txt`'s problems.
    assertEquals("[a.txt:2:3: bad word]", runner.getProblemsHolder().getProblems(file).toString());
    file = write("ok\n");
    // The rewritten file has no "bad" line, so this run's empty result replaces the earlier
    // problem.
    run(check);
    assertTrue(runner.getProblemsHolder().getProblems(file).isEmpty());
  }

  @Test
  void fileWithSyntaxErrorsIsSkippedUnlessTheTaskAllowsThem() throws Exception {
    // This `.js` text does not parse.
    Files.writeString(dir.resolve("b.js"), "var = ;\n");
    file = LocalFileSystem.getInstance().findFileByPath(dir.resolve("b.js").toString());
    TaskOptions strict = task("strict", "node", "upper.js $FilePath$", "strict.out", null);
    TaskOptions lenient = task("lenient", "node", "upper.js $FilePath$", "lenient.out", null);
    strict.setFileExtension("js");
    lenient.setFileExtension("js");
    // Only the lenient task stops checking for syntax errors. Both tasks run in one call, and the
    // assertions below show that only the lenient one produced output.
    lenient.setCheckSyntaxErrors(false);
    run(strict, lenient);
    assertFalse(Files.exists(dir.resolve("strict.out")));
    assertEquals("VAR = ;\n", Files.readString(dir.resolve("lenient.out")));
  }

  @Test
  void taskForAStyleSheetTypeRunsOnItsFile() throws Exception {
    Files.writeString(dir.resolve("top.scss"), "a { b: c }\n");
    file = LocalFileSystem.getInstance().findFileByPath(dir.resolve("top.scss").toString());
    TaskOptions scss = task("scss", "node", "upper.js $FilePath$", "top.css", null);
    scss.setFileExtension("scss");
    // An `.scss` file is handled like any other extension, with `top.css` as the output.
    run(scss);
    assertEquals("A { B: C }\n", Files.readString(dir.resolve("top.css")));
  }

  @Test
  void failingProgramDisablesTheTaskAndNotifies() throws Exception {
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    // The failure notices are captured from standard output and checked below. The original stream
    // is restored in `finally`.
    System.setOut(new PrintStream(printed, true));
    try {
      // The first task names a program that does not exist. The second names `check.js` itself, a
      // script file written without being made executable.
      run(task("missing", "no-such-program", "$FilePath$", "", null),
          task("notExecutable", dir.resolve("check.js").toString(), "$FilePath$", "", null));
    }
    finally {
      System.setOut(out);
    }
    ProjectTasksOptions options = ProjectTasksOptions.getInstance(project);
    assertFalse(options.isTaskEnabled("missing"));
    assertFalse(options.isTaskEnabled("notExecutable"));
    // Only the missing-program notice carries the "Fix it" link.
    assertTrue(printed.toString().contains("Cannot run file watcher 'missing'. <a href=\"define\">Fix it</a>."), printed.toString());
    assertTrue(printed.toString().contains("Cannot run file watcher 'notExecutable'."), printed.toString());
  }

  @Test
  void editsDuringARunCollapseAndFilesPastTheLimitWait() throws Exception {
    // logs the file's name, then takes a while
    Files.writeString(dir.resolve("slow.js"), "require('fs').appendFileSync('runs.log', process.argv[2] + '\\n');\n" +
                                               "setTimeout(() => {}, 300);\n");
    ProjectTasksOptions.getInstance(project).setTasks(List.of(task("slow", "node", "slow.js $FileName$", "", null)));
    // Three triggers for the same file while it runs end in two runs: the one that started and one
    // pending run that the later triggers collapse into.
    for (int i = 0; i < 3; i++) FwTaskRunner.tryFindTasksAndRun(project, file);
    run();
    assertEquals("a.txt\na.txt\n", Files.readString(dir.resolve("runs.log")));

    Files.delete(dir.resolve("runs.log"));
    // Each pass renames the fresh `a.txt` to a distinct `f0.txt` … `f11.txt`, so twelve different
    // files are queued.
    for (int i = 0; i < 12; i++) {
      file = write("");
      Files.move(dir.resolve("a.txt"), dir.resolve("f" + i + ".txt"));
      FwTaskRunner.tryFindTasksAndRun(project, LocalFileSystem.getInstance().findFileByPath(dir.resolve("f" + i + ".txt").toString()));
    }
    run();
    // All twelve run in the end, including those that had to wait past the limit.
    assertEquals(12, Files.readAllLines(dir.resolve("runs.log")).size());
  }

  @Test
  void failingSuccessHandlingStillFinishesTheJob() throws Exception {
    // no output paths set: refreshing the outputs fails
    run(task("upper", "node", "upper.js $FilePath$", null, null));
  }
}
