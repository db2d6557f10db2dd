// Stand-in for the host IDE's WindowManagerEx: one frame per project, made when first asked for.
package com.intellij.openapi.wm.ex;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.impl.IdeFrameImpl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WindowManagerEx {
  private static final WindowManagerEx INSTANCE = new WindowManagerEx();
  private final Map<Project, IdeFrameImpl> myFrames = new ConcurrentHashMap<>();

  public static WindowManagerEx getInstanceEx() {
    return INSTANCE;
  }

  public IdeFrameImpl getFrame(Project project) {
    // The platform gives null for a project with no open frame; this makes one.
    return myFrames.computeIfAbsent(project, p -> new IdeFrameImpl(p.getName()));
  }
}
