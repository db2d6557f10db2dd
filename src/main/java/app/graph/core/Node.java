/*
 * Passes the CanvasView through to app.graph.base.Node and adds no state.
 */
package app.graph.core;

import app.graph.popup.CanvasView;

/**
 * A graph node as the realizers see it (see graph.model.Node).
 */
public class Node extends app.graph.base.Node {
	public Node(CanvasView canvas) {
		super(canvas);
	}
}
