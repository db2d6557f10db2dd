package app.graph.popup;

import graph.model.Edge;

/**
 * Which items an editor may change.
 */
public class EditPolicy {
	/**
	 * Only edges that the canvas holds may be edited on it.
	 */
	public static boolean canEdit(Edge edge, CanvasView canvas) {
		return canvas.getEdgeRealizer(edge) != null;
	}
}
