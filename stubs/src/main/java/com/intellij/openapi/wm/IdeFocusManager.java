// Stand-in for the host IDE's IdeFocusManager: focus requests go to Swing.
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;

import java.awt.Component;

public class IdeFocusManager {
  private static final IdeFocusManager ourInstance = new IdeFocusManager();

  public static IdeFocusManager getInstance(Project project) {
    return ourInstance;
  }

  public void requestFocus(Component component, boolean forced) {
    // forced is ignored; every request only asks for focus in the window.
    component.requestFocusInWindow();
  }
}
