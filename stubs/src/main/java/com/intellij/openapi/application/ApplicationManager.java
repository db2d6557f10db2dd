// Stand-in for the host's ApplicationManager: hands out the one Application.
package com.intellij.openapi.application;

public final class ApplicationManager {
  private static final Application ourApplication = new Application();

  private ApplicationManager() {
  }

  public static Application getApplication() {
    return ourApplication;
  }
}
