// Stand-in for the host IDE's project frame: a JFrame titled with the project's name.
package com.intellij.openapi.wm.impl;

import javax.swing.JFrame;

public class IdeFrameImpl extends JFrame {
  public IdeFrameImpl(String title) {
    super(title);
  }
}
