/*
 * Forwards the CanvasView to graph.model.Node and adds no state of its own.
 */
package app.graph.base;

import app.graph.popup.CanvasView;

/**
 * A graph node as the editing modes see it (see graph.model.Node).
 */
public class Node extends graph.model.Node {
	public Node(CanvasView canvas) {
		super(canvas);
	}
}
