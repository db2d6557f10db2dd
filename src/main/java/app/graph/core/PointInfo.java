/*
 * A Point2D.Double that keeps x and y exactly as given.
 */
package app.graph.core;

import java.awt.geom.Point2D;

/**
 * A point on a node's outline.
 */
public class PointInfo extends Point2D.Double {
	public PointInfo(double x, double y) {
		super(x, y);
	}
}
