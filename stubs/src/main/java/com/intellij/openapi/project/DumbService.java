// Stand-in for the host IDE's DumbService: indexes are always ready here.
package com.intellij.openapi.project;

public class DumbService {
  public static boolean isDumb(Project project) {
    return false;
  }
}
