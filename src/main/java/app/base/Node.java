/*
 * Adds nothing to app.graph.core.Node; the constructor only passes the CanvasView up the chain.
 */
package app.base;

import app.graph.popup.CanvasView;

/**
 * The graph node that a CanvasView creates; it is every other node type too (see graph.model.Node).
 */
public class Node extends app.graph.core.Node {
	public Node(CanvasView canvas) {
		super(canvas);
	}
}
