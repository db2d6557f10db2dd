// Stand-in for the host IDE's RelativePoint: a point on screen, or relative to a component.
package com.intellij.ui.awt;

import javax.swing.SwingUtilities;
import java.awt.Component;
import java.awt.Point;

public class RelativePoint {
  private final Component myComponent;
  private final Point myPoint;

  public RelativePoint(Point screenPoint) {
    this(null, screenPoint);
  }

  public RelativePoint(Component component, Point point) {
    myComponent = component;
    myPoint = point;
  }

  public Point getScreenPoint() {
    Point point = new Point(myPoint);
    if (myComponent != null) SwingUtilities.convertPointToScreen(point, myComponent);
    return point;
  }
}
