// Stand-in for the host's ProgressIndicator: the progress of a task, which nothing shows here.
package com.intellij.openapi.progress;

public interface ProgressIndicator {
  default void setText(String text) {
  }

  default boolean isCanceled() {
    return false;
  }
}
