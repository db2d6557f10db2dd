/*
 * A Rectangle2D.Double whose constructor takes corner x and y, then width and height, unchanged.
 */
package app.geom;

import java.awt.geom.Rectangle2D;

/**
 * The box an anchor or a label covers, in world coordinates.
 */
public class Bounds extends Rectangle2D.Double {
	public Bounds(double x, double y, double width, double height) {
		super(x, y, width, height);
	}
}
