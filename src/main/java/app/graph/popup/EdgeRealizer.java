package app.graph.popup;

import graph.model.Edge;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Paints an edge: the path from its source end through its bends to its target end, and its labels.
 */
public class EdgeRealizer extends EdgeView {
	static final Color EDITED_COLOR = new Color(0xE07000);
	CanvasView canvas;
	Edge edge;
	// the ports' values (their indices) on the end nodes' realizers
	Object sourceValue;
	Object targetValue;
	final List<Bend> bendList = new ArrayList<>();
	final List<EdgeLabel> labels = new ArrayList<>();

	public void addBend(double x, double y) {
		bendList.add(new Bend(this, x, y));
	}

	public void addLabel(EdgeLabel label) {
		label.realizer = this;
		labels.add(label);
	}

	public int bendCount() {
		return bendList.size();
	}

	public BendCursor bends() {
		return new BendCursor(bendList);
	}

	public int labelCount() {
		return labels.size();
	}

	public EdgeLabel getLabel(int index) {
		return labels.get(index);
	}

	/**
	 * Attaches the edge to its ports and starts its ends at them.
	 */
	void connect(CanvasView canvas, Edge edge, Anchor source, Anchor target) {
		this.canvas = canvas;
		this.edge = edge;
		sourceValue = canvas.getNodeRealizer(edge.getSource()).resolveValue(source);
		targetValue = canvas.getNodeRealizer(edge.getTarget()).resolveValue(target);
		sourceX = source.centerX();
		sourceY = source.centerY();
		targetX = target.centerX();
		targetY = target.centerY();
	}

	/**
	 * The port at the source or the target end, looked up through its node's current realizer.
	 */
	Anchor port(boolean source) {
		return source ? canvas.getNodeRealizer(edge.getSource()).lookupAnchor(sourceValue)
				: canvas.getNodeRealizer(edge.getTarget()).lookupAnchor(targetValue);
	}

	/**
	 * x0, y0, x1, y1, ... of the path.
	 */
	double[] points() {
		double[] p = new double[4 + 2 * bendList.size()];
		p[0] = sourceX;
		p[1] = sourceY;
		for (int i = 0; i < bendList.size(); i++) {
			p[2 + 2 * i] = bendList.get(i).x;
			p[3 + 2 * i] = bendList.get(i).y;
		}
		p[p.length - 2] = targetX;
		p[p.length - 1] = targetY;
		return p;
	}

	/**
	 * Whether the path touches the box, or with whole, lies in it entirely.
	 */
	public boolean intersects(Rectangle2D rect, boolean whole) {
		double[] p = points();
		for (int i = 0; i + 3 < p.length; i += 2) {
			boolean in = whole ? rect.contains(p[i], p[i + 1]) && rect.contains(p[i + 2], p[i + 3])
					: rect.intersectsLine(p[i], p[i + 1], p[i + 2], p[i + 3]);
			if (in != whole)
				return in;
		}
		return whole;
	}

	boolean hits(double x, double y, double radius) {
		double[] p = points();
		for (int i = 0; i + 3 < p.length; i += 2)
			if (Line2D.ptSegDist(p[i], p[i + 1], p[i + 2], p[i + 3], x, y) <= radius)
				return true;
		return false;
	}

	void paint(Graphics2D gfx, boolean selected, boolean edited) {
		double[] p = points();
		Path2D path = new Path2D.Double();
		path.moveTo(p[0], p[1]);
		for (int i = 2; i < p.length; i += 2)
			path.lineTo(p[i], p[i + 1]);
		gfx.setColor(edited ? EDITED_COLOR : selected ? CanvasView.SELECTION_COLOR : Color.BLACK);
		gfx.setStroke(new BasicStroke(selected ? 2.5f : 1.2f));
		gfx.draw(path);
		gfx.setStroke(new BasicStroke());
		for (Bend bend : bendList)
			bend.paint(gfx, canvas.isBendSelected(bend));
		for (EdgeLabel label : labels)
			label.paint(gfx);
	}
}
