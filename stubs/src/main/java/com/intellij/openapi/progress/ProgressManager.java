// Stand-in for the host IDE's progress manager: "modal" tasks run on the calling thread, titles printed.
package com.intellij.openapi.progress;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ThrowableComputable;

public class ProgressManager {
  private static final ProgressManager INSTANCE = new ProgressManager();

  public static ProgressManager getInstance() {
    return INSTANCE;
  }

  public <T, E extends Exception> T runProcessWithProgressSynchronously(ThrowableComputable<T, E> process, String title,
                                                                       boolean canBeCanceled, Project project) throws E {
    System.out.println("[progress] " + title);
    return process.compute();
  }
}
