// Stand-in for the host IDE's ProgressIndicatorProvider.
package com.intellij.openapi.progress;

public class ProgressIndicatorProvider {
  public static void checkCanceled() {
    ProgressManager.checkCanceled();
  }
}
