/*
 * A java.awt Point2D.Double under this package's name, storing x and y as given.
 */
package app.graph.geom;

/**
 * A point in world or node-local coordinates.
 */
public class Point2D extends java.awt.geom.Point2D.Double {
	public Point2D(double x, double y) {
		super(x, y);
	}
}
