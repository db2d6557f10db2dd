package app.graph.popup;

import graph.model.Edge;
import graph.model.LayoutInfo;
import graph.model.Node;
import graph.model.ViewLayers;
import java.awt.Cursor;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Follows the nodes and edges that an anchor drag moves, and repaints the area they covered before a move
 * and cover after it. Without collected items, refresh repaints the whole view.
 */
class DragHelper {
	private final List<Object> items = new ArrayList<>();
	private Rectangle2D area;

	void collect(CanvasView canvas, Node node) {
		items.add(node);
	}

	void prepare(CanvasView canvas, Node node) {
		area = bounds(canvas);
	}

	void begin(CanvasView drawingArea, LayoutInfo nodes, ViewLayers edges) {
		for (; nodes.ok(); nodes.next())
			items.add(nodes.node());
		for (; edges.ok(); edges.next())
			items.add(edges.edge());
		area = bounds(drawingArea);
		drawingArea.setMode(Cursor.MOVE_CURSOR);
	}

	void refresh(CanvasView canvas) {
		Rectangle2D now = bounds(canvas);
		if (area == null || now == null) {
			canvas.repaint();
			return;
		}
		canvas.repaint(now.createUnion(area).getBounds());
		area = now;
	}

	void release() {
		items.clear();
		area = null;
	}

	// nodes with their ports and labels, edges with their labels
	private Rectangle2D bounds(CanvasView canvas) {
		Rectangle2D result = null;
		for (Object item : items) {
			Rectangle2D r;
			if (item instanceof Edge) {
				EdgeRealizer edge = canvas.getEdgeRealizer((Edge) item);
				double[] p = edge.points();
				r = new Rectangle2D.Double(p[0], p[1], 0, 0);
				for (int i = 2; i < p.length; i += 2)
					r.add(p[i], p[i + 1]);
				for (EdgeLabel label : edge.labels)
					r.add(label.getBounds());
			} else {
				NodeRealizer node = canvas.getNodeRealizer((Node) item);
				r = node.getBoundsRect();
				for (int i = 0; i < node.labelCount(); i++)
					r.add(node.getLabel(i).getBounds());
			}
			r.setRect(r.getX() - 8, r.getY() - 8, r.getWidth() + 16, r.getHeight() + 16);
			if (result == null)
				result = r;
			else
				result.add(r);
		}
		return result;
	}
}
