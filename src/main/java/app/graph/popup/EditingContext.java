package app.graph.popup;

import app.graph.core.Node;
import java.awt.geom.Rectangle2D;

/**
 * A node as painters and editors see it through its realizer: bounds, selection and highlight.
 */
public class EditingContext {
	public static boolean ready;
	final NodeRealizer realizer;

	public EditingContext(NodeRealizer realizer) {
		this.realizer = realizer;
	}

	public Node getNode() {
		return realizer.getNode();
	}

	public boolean isSelected() {
		return realizer.isSelected();
	}

	public double getX() {
		return realizer.getX();
	}

	public double getY() {
		return realizer.getY();
	}

	public double getWidth() {
		return realizer.getWidth();
	}

	public double getHeight() {
		return realizer.getHeight();
	}

	public Rectangle2D getBounds() {
		return realizer.getBoundsRect();
	}

	/**
	 * A disabled node is painted without its highlight.
	 */
	public boolean isHighlightSuppressed() {
		return !realizer.isEnabled();
	}
}
