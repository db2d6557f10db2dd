package app.graph.popup;

/**
 * A text label of an edge. Its location is an offset from the middle of the edge's first segment, so it
 * follows the edge.
 */
public class EdgeLabel extends Decoration {
	EdgeRealizer realizer;

	public EdgeLabel(String text, double dx, double dy) {
		super(text);
		x = dx;
		y = dy;
	}

	double centerX() {
		return (realizer.points()[0] + realizer.points()[2]) / 2 + x;
	}

	double centerY() {
		return (realizer.points()[1] + realizer.points()[3]) / 2 + y;
	}

	CanvasView canvas() {
		return realizer.canvas;
	}
}
