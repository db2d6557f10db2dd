// Stand-in for the host IDE's product names.
package com.intellij.openapi.application;

public class ApplicationNamesInfo {
  private static final ApplicationNamesInfo INSTANCE = new ApplicationNamesInfo();

  public static ApplicationNamesInfo getInstance() {
    return INSTANCE;
  }

  public String getFullProductName() {
    // A fixed name here, unlike the host IDE, which gives its product's full name.
    return "IDE parts";
  }
}
