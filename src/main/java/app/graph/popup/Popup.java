/*
 * Opens a menu on the view kept in the static field, with the coordinates truncated to whole
 * pixels.
 */
package app.graph.popup;

import javax.swing.JPopupMenu;

/**
 * Shows popup menus on the view that took the last mouse press.
 */
public class Popup {
	static CanvasView view;

	public static void show(JPopupMenu menu, double x, double y) {
		menu.show(view, (int) x, (int) y);
	}
}
