// Stand-in for the host IDE's undoable write command: runs on the calling thread, rethrowing what it throws.
package com.intellij.openapi.command;

import com.intellij.openapi.application.Result;
import com.intellij.openapi.application.RunResult;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

public abstract class WriteCommandAction<T> {
  private final Project myProject;

  protected WriteCommandAction(Project project) {
    myProject = project;
  }

  protected abstract void run(Result<T> result) throws Throwable;

  /** A write command with no result. */
  public abstract static class Simple<T> extends WriteCommandAction<T> {
    protected Simple(Project project, String commandName, PsiFile... files) {
      // commandName and files are ignored here, and execute takes no write lock, unlike the host
      // IDE.
      super(project);
    }

    protected abstract void run() throws Throwable;

    @Override
    protected void run(Result<T> result) throws Throwable {
      run();
    }
  }

  public RunResult<T> execute() {
    RunResult<T> result = new RunResult<>();
    try {
      run(result);
    }
    catch (RuntimeException | Error e) {
      throw e;
    }
    catch (Throwable t) {
      throw new RuntimeException(t);
    }
    return result;
  }
}
