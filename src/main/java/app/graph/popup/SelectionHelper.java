/*
 * Thin wrappers that turn a node's selection on or off through the view's setSelected.
 */
package app.graph.popup;

import graph.model.Node;

/**
 * Selects and unselects nodes in a view's selection.
 */
public class SelectionHelper {
	public static void select(CanvasView view, Node node) {
		view.setSelected(node, true);
	}

	public static void unselect(CanvasView view, Node node) {
		view.setSelected(node, false);
	}
}
