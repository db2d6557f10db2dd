// Stand-in for the host IDE's ApplicationManager.
package com.intellij.openapi.application;

public class ApplicationManager {
  private static final Application ourApplication = new Application() {
  };

  public static Application getApplication() {
    return ourApplication;
  }
}
