package app.graph.popup;

/**
 * Re-routes edges.
 */
public class EdgeRouting {
	/**
	 * Moves the source or the target end of an edge's path to a world point and repaints the view.
	 */
	public static void moveEndpoint(CanvasView area, EdgeView view, double x, double y, boolean source) {
		if (source) {
			view.sourceX = x;
			view.sourceY = y;
		} else {
			view.targetX = x;
			view.targetY = y;
		}
		area.repaint();
	}
}
