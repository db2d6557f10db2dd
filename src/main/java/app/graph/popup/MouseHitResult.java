/*
 * Finds what lies under a world point. It walks every node of the view, then every edge, and
 * writes each match into the inherited hit fields. A later match overwrites an earlier one, so the
 * item reached last in iteration order wins. With portsOnly set, only ports are looked for.
 */
package app.graph.popup;

import app.base.LayoutInfo;
import app.base.ViewLayers;
import java.util.Iterator;

/**
 * The items at a world point. Nodes are hit by their bounds (the last painted wins), bends, ports and
 * edges within a radius, labels by their bounds.
 */
public class MouseHitResult extends HitInfo {
	MouseHitResult(CanvasView view, double x, double y, int radius, boolean portsOnly) {
		for (LayoutInfo i = view.nodes(); i.ok(); i.next()) {
			NodeRealizer r = view.getNodeRealizer(i.node());
			for (Iterator ports = r.anchors(); ports.hasNext(); ) {
				Anchor a = (Anchor) ports.next();
				// Ports are tested before the portsOnly check, so they are found in both modes.
				if (a.hits(x, y, radius))
					port = a;
			}
			if (portsOnly)
				continue;
			if (r.isInside(x, y))
				node = i.node();
			for (int k = 0; k < r.labelCount(); k++) {
				// A zero radius is used, so the point must fall within the label itself.
				if (r.getLabel(k).hits(x, y, 0))
					nodeLabel = r.getLabel(k);
			}
		}
		if (portsOnly)
			return;
		for (ViewLayers e = view.edges(); e.ok(); e.next()) {
			EdgeRealizer r = view.getEdgeRealizer(e.edge());
			if (r.hits(x, y, radius))
				edge = e.edge();
			for (Bend b : r.bendList)
				if (b.hits(x, y, radius))
					bend = b;
			for (EdgeLabel l : r.labels)
				if (l.hits(x, y, 0))
					edgeLabel = l;
		}
	}

	/**
	 * The port under the point.
	 */
	public Anchor getAnchor() {
		return port;
	}
}
