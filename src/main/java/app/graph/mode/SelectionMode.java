/*
 * Stores one flag and keeps itself in a view's client properties under its own class object as
 * key, so install replaces any earlier mode and forView returns the latest one.
 */
package app.graph.mode;

import app.base.Node;
import app.graph.popup.CanvasView;

/**
 * How a selection box in a view takes nodes: by touching them, or only by containing them whole.
 */
public class SelectionMode {
	private final boolean containment;

	public SelectionMode(boolean containment) {
		this.containment = containment;
	}

	public void install(CanvasView view) {
		view.putClientProperty(SelectionMode.class, this);
	}

	/**
	 * The mode installed in the view, or null.
	 */
	public static SelectionMode forView(CanvasView view) {
		return (SelectionMode) view.getClientProperty(SelectionMode.class);
	}

	public boolean isContainmentRequired(Node node) {
		return containment;
	}
}
