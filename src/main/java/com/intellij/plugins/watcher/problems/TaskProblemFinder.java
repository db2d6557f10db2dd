/*
 * Turns a task's output filters into compiled patterns and applies them to output lines. The
 * constructor puts named groups in place of the macros. findProblem then builds a
 * TaskProblemDescription from whichever groups the filter actually contains. findProblems runs
 * every filter over all lines. getFilter uses one finder as a console filter, which links problem
 * lines to the files that TaskRunnerImpl.findFile resolves.
 */
package com.intellij.plugins.watcher.problems;

import com.intellij.execution.filters.Filter;
import com.intellij.execution.filters.OpenFileHyperlinkInfo;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.plugins.watcher.TaskRunnerImpl;
import com.intellij.plugins.watcher.model.TaskOptions;
import com.intellij.tools.FilterInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads problems from output lines with an output filter: a regular expression in which $FILE_PATH$,
 * $LINE$, $COLUMN$ and $MESSAGE$ stand for the parts of a problem.
 */
public class TaskProblemFinder {
  private final Pattern myPattern;

  public TaskProblemFinder(String regExp, FwOutputSettings outputSettings) {
    myPattern = Pattern.compile(regExp.replace("$FILE_PATH$", "(?<path>(?:[A-Za-z]:)?[^:]+)")
                                  .replace("$LINE$", "(?<line>\\d+)")
                                  .replace("$COLUMN$", "(?<column>\\d+)")
                                  .replace("$MESSAGE$", "(?<message>.*)"));
  }

  /** The problems that the task's output filters find in the lines, filter by filter. */
  @NotNull
  public static List<TaskProblemDescription> findProblems(List<String> lines, TaskOptions options) {
    List<TaskProblemDescription> result = new ArrayList<>();
    // Results are ordered by filter, not by line, and a line matched by two filters yields two
    // problems.
    for (FilterInfo filterInfo : options.getOutputFilters()) {
      TaskProblemFinder finder = new TaskProblemFinder(filterInfo.getRegExp(), options.getOutputSettings());
      for (String line : lines) {
        TaskProblemDescription problem = finder.findProblem(line);
        if (problem != null) result.add(problem);
      }
    }
    return result;
  }

  @Nullable
  private TaskProblemDescription findProblem(String line) {
    Matcher matcher = myPattern.matcher(line);
    // find, not matches, so a match may start anywhere in the line; only the first match in the
    // line is used.
    if (!matcher.find()) return null;
    return new TaskProblemDescription(group(matcher, "path"), number(group(matcher, "line")),
                                      number(group(matcher, "column")), group(matcher, "message"));
  }

  private static String group(Matcher matcher, String name) {
    return hasGroup(matcher, name) ? matcher.group(name) : null;
  }

  private static boolean hasGroup(Matcher matcher, String name) {
    // Checks the pattern source for the group's declaration. A filter without $COLUMN$ therefore
    // gets a null column, which number turns into 0, instead of the IllegalArgumentException that
    // Matcher.group throws for an unknown name.
    return matcher.pattern().pattern().contains("(?<" + name + ">");
  }

  private static int number(String text) {
    // The groups hold only digits, but a value beyond the int range makes parseInt throw
    // NumberFormatException.
    return text == null ? 0 : Integer.parseInt(text);
  }

  /** A console filter that links each problem line to the line of the file it names. */
  public Filter getFilter(Project project, @Nullable VirtualFile workingDir, VirtualFile file) {
    return (line, entireLength) -> {
      TaskProblemDescription problem = findProblem(line);
      VirtualFile target = problem == null ? null : TaskRunnerImpl.findFile(problem, workingDir, file);
      if (target == null) return null;
      // entireLength is the offset just past this line in the whole console text, so start is
      // where the line begins, and the link covers the whole line.
      int start = entireLength - line.length();
      return new Filter.Result(start, entireLength, new OpenFileHyperlinkInfo(project, target, Math.max(problem.getLine() - 1, 0)));
    };
  }
}
