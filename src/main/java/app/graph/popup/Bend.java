package app.graph.popup;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * A bend of an edge's path, in world coordinates.
 */
public class Bend {
	final EdgeRealizer owner;
	double x;
	double y;

	Bend(EdgeRealizer owner, double x, double y) {
		this.owner = owner;
		this.x = x;
		this.y = y;
	}

	public void setSelected(boolean selected) {
		owner.canvas.setBendSelected(this, selected);
	}

	public boolean intersectsBox(double bx, double by, double width, double height) {
		return x >= bx && x <= bx + width && y >= by && y <= by + height;
	}

	boolean hits(double px, double py, double radius) {
		return Point2D.distance(x, y, px, py) <= radius;
	}

	void paint(Graphics2D gfx, boolean selected) {
		Rectangle2D box = new Rectangle2D.Double(x - 3, y - 3, 6, 6);
		gfx.setColor(selected ? CanvasView.SELECTION_COLOR : Color.DARK_GRAY);
		if (selected)
			gfx.fill(box);
		else
			gfx.draw(box);
	}
}
