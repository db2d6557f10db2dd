/*
 * Per-project service, found through ServiceManager, that holds the JSCS state read by the
 * runners. The constructor probes PATH for node and the project for an installed jscs once, and
 * setExtendedState replaces the whole state.
 */
package com.intellij.lang.javascript.linter.jscs;

import com.intellij.javascript.nodejs.NodeDetectionUtil;
import com.intellij.lang.javascript.linter.ExtendedLinterState;
import com.intellij.notification.NotificationGroup;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;

import java.io.File;

/**
 * The project's JSCS settings. By default: node from PATH, the jscs package installed in
 * node_modules of the project folder or above, and the config jscs finds itself.
 */
public class JscsConfiguration {
  public static final NotificationGroup NOTIFICATION_GROUP = NotificationGroup.balloonGroup("JSCS");
  private ExtendedLinterState<JscsState> myState;

  public JscsConfiguration(Project project) {
    File node = NodeDetectionUtil.findInterpreterInPath();
    File jscs = NodeDetectionUtil.findInstalledPackage(project, "jscs", "bin/jscs");
    // Enabled from the start. A component that was not found becomes a null path, which
    // JscsExternalRunner turns into a skip reason instead of a run; the null config path lets jscs
    // search for its own config.
    myState = new ExtendedLinterState<>(true, new JscsState(node == null ? null : node.getPath(), jscs == null ? null : jscs.getPath(), null));
  }

  public static JscsConfiguration getInstance(Project project) {
    return ServiceManager.getService(project, JscsConfiguration.class);
  }

  public ExtendedLinterState<JscsState> getExtendedState() {
    return myState;
  }

  public void setExtendedState(ExtendedLinterState<JscsState> state) {
    myState = state;
  }
}
