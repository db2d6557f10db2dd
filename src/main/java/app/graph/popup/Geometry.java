package app.graph.popup;

import java.awt.Shape;
import java.awt.geom.Path2D;

/**
 * The outline of a node in world coordinates.
 */
public class Geometry extends Path2D.Double {
	public Geometry(Shape shape) {
		super(shape);
	}
}
