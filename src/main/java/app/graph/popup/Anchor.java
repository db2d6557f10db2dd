/*
 * Stores its centre relative to the owner's top-left corner and turns it into world coordinates on
 * demand; without an owner the stored values are used as they are. Its bounds are a fixed 7 by 7
 * box about that centre, used both to paint and to hit test, and its selection is kept by the
 * owner's view.
 */
package app.graph.popup;

import app.base.ViewLayers;
import app.geom.Bounds;
import app.graph.geom.Point2D;
import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

/**
 * A handle on a node: a port that edges attach to, or the place of a label. Its location is its centre,
 * local to the owner realizer's top-left corner.
 */
public class Anchor {
	static final Color PORT_COLOR = new Color(0x555555);
	NodeRealizer owner;
	double x;
	double y;

	public Anchor(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public NodeRealizer getOwner() {
		return owner;
	}

	public EditingContext getContext() {
		return owner == null ? null : new EditingContext(owner);
	}

	public void setLocation(Point2D p) {
		x = p.getX();
		y = p.getY();
	}

	public Bounds getBounds() {
		double w = width();
		double h = height();
		// Example: owner corner (100, 50) and anchor (30, 0) give a box from (126.5, 46.5) to
		// (133.5, 53.5).
		return new Bounds(centerX() - w / 2, centerY() - h / 2, w, h);
	}

	double centerX() {
		return owner == null ? x : owner.getX() + x;
	}

	double centerY() {
		return owner == null ? y : owner.getY() + y;
	}

	double width() {
		return 7;
	}

	double height() {
		return 7;
	}

	CanvasView canvas() {
		return owner == null ? null : owner.getCanvas();
	}

	boolean isSelected() {
		CanvasView canvas = canvas();
		return canvas != null && canvas.isAnchorSelected(this);
	}

	public void setSelected(boolean selected) {
		canvas().setAnchorSelected(this, selected);
	}

	/**
	 * The edges of the view that end at this anchor.
	 */
	public ViewLayers edges() {
		List<app.base.Edge> result = new ArrayList<>();
		CanvasView canvas = canvas();
		// Without a view it iterates over the still-empty result list instead of the view's edges.
		for (ViewLayers e = canvas == null ? new ViewLayers(result) : canvas.edges(); e.ok(); e.next()) {
			EdgeRealizer r = canvas.getEdgeRealizer(e.edge());
			// Compared by identity, so only this exact anchor object matches either end.
			if (r.port(true) == this || r.port(false) == this)
				result.add(e.edge());
		}
		return new ViewLayers(result);
	}

	boolean hits(double px, double py, double radius) {
		Bounds b = getBounds();
		// radius widens the box on every side; with radius 0 a point on the edge still hits.
		return px >= b.getMinX() - radius && px <= b.getMaxX() + radius
				&& py >= b.getMinY() - radius && py <= b.getMaxY() + radius;
	}

	void paint(Graphics2D gfx) {
		gfx.setColor(isSelected() ? CanvasView.SELECTION_COLOR : PORT_COLOR);
		gfx.fill(getBounds());
	}
}
