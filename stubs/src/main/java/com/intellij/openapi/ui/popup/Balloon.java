// Stand-in for the host IDE's Balloon: a small window at a point, gone after its fade-out time.
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.Disposable;
import com.intellij.ui.awt.RelativePoint;

import javax.swing.JComponent;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import java.awt.Point;

public class Balloon implements Disposable {
  public enum Position {below, above, atLeft, atRight}

  private final JComponent myContent;
  private final long myFadeoutTime;
  private JWindow myWindow;

  Balloon(JComponent content, long fadeoutTime) {
    myContent = content;
    myFadeoutTime = fadeoutTime;
  }

  public void show(RelativePoint target, Position position) {
    myWindow = new JWindow();
    myWindow.add(myContent);
    myWindow.pack();
    Point point = target.getScreenPoint();
    int x = position == Position.atRight || position == Position.atLeft ? point.x - myWindow.getWidth() : point.x - myWindow.getWidth() / 2;
    myWindow.setLocation(x, position == Position.above ? point.y - myWindow.getHeight() : point.y);
    myWindow.setVisible(true);
    if (myFadeoutTime > 0) {
      Timer timer = new Timer((int)myFadeoutTime, e -> dispose());
      timer.setRepeats(false);
      timer.start();
    }
  }

  /** Once, on the event thread: the fade-out timer and the project's disposal both call it. */
  @Override
  public void dispose() {
    SwingUtilities.invokeLater(() -> {
      if (myWindow != null) myWindow.dispose();
      myWindow = null;
    });
  }
}
