// Stand-in for the host IDE's RunContentExecutor: shows a process in a Run console; the console is
// printed, each line with the links its filters find.
package com.intellij.execution;

import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.filters.Filter;
import com.intellij.execution.process.BaseOSProcessHandler;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessListener;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;

import java.util.ArrayList;
import java.util.List;

public class RunContentExecutor implements Disposable {
  private final Project myProject;
  private final BaseOSProcessHandler myProcess;
  private final List<Filter> myFilters = new ArrayList<>();

  public RunContentExecutor(Project project, BaseOSProcessHandler process) {
    myProject = project;
    myProcess = process;
  }

  public RunContentExecutor withActivateToolWindow(boolean activateToolWindow) {
    // The flag is ignored; nothing here opens a tool window.
    return this;
  }

  public RunContentExecutor withFilter(Filter filter) {
    myFilters.add(filter);
    return this;
  }

  public void run() {
    String title = myProcess.getCommandLine();
    myProcess.addProcessListener(new ProcessListener() {
      @Override
      public void onTextAvailable(ProcessEvent event, Key outputType) {
        for (String line : event.getText().split("\n")) {
          StringBuilder links = new StringBuilder();
          for (Filter filter : myFilters) {
            // The IDE passes the console text's length up to this line's end; this stub passes
            // only the line's own length.
            Filter.Result result = filter.applyFilter(line, line.length());
            if (result != null) links.append("  [link: ").append(result.hyperlinkInfo).append(']');
          }
          if (!line.isEmpty()) System.out.println("[console] " + line + links);
        }
      }
    });
    ExecutionManager.getInstance(myProject).getContentManager()
      .showRunContent(DefaultRunExecutor.getRunExecutorInstance(), new RunContentDescriptor(myProcess, title));
    myProcess.startNotify();
  }

  @Override
  public void dispose() {
  }
}
