/*
 * Base node that keeps the CanvasView it belongs to; ValueStore goes through this canvas to reach
 * the node's realizer and label.
 */
package graph.model;

import app.graph.popup.CanvasView;

/**
 * A node of the graph that a CanvasView holds. The node types of the other packages extend this one in a
 * chain, so that one node object is all of them.
 */
public class Node {
	private final CanvasView canvas;

	public Node(CanvasView canvas) {
		this.canvas = canvas;
	}

	public CanvasView getCanvas() {
		return canvas;
	}
}
