// Stand-in for the host IDE's ToolWindowId: ids of the standard tool windows.
package com.intellij.openapi.wm;

public interface ToolWindowId {
  String DEBUG = "Debug";
}
