// Stand-in for the host IDE's BalloonBuilder.
package com.intellij.openapi.ui.popup;

import javax.swing.JComponent;

public class BalloonBuilder {
  private final JComponent myContent;
  private long myFadeoutTime;

  BalloonBuilder(JComponent content) {
    myContent = content;
  }

  public BalloonBuilder setFadeoutTime(long fadeoutTime) {
    myFadeoutTime = fadeoutTime;
    return this;
  }

  public Balloon createBalloon() {
    return new Balloon(myContent, myFadeoutTime);
  }
}
