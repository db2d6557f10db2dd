/*
 * Rubber-band selection. A left press on empty space starts a box, each drag resizes it and
 * refreshes the view, and the release finishes it and calls the subclass.
 */
package app.graph.popup;

import java.awt.Rectangle;

/**
 * A mouse editor that drags a selection box from a press on empty paper and hands the box to
 * selectionBoxAction on release; with shift held the box is reverse.
 */
public abstract class Tool extends EditorBase {
	private double startX;
	private double startY;
	private Rectangle box;

	public Tool() {
	}

	public Tool(EditorContext context) {
		super(context);
	}

	public void mousePressedLeft(double x, double y) {
		if (findHit(x, y).isEmpty()) {
			startX = x;
			startY = y;
			// A press on an item leaves box null, so the drags and release that follow do nothing.
			box = new Rectangle((int) x, (int) y, 0, 0);
			getView().setSelectionBox(box);
		}
	}

	public void mouseDraggedLeft(double x, double y) {
		if (box != null) {
			// Example: a press at (10, 20) dragged to (4, 30) gives a box at (4, 20) of size 6 by
			// 10.
			box.setFrameFromDiagonal(startX, startY, x, y);
			getView().setSelectionBox(box);
		}
	}

	public void mouseReleasedLeft(double x, double y) {
		if (box == null)
			return;
		mouseDraggedLeft(x, y);
		Rectangle done = box;
		// The box is cleared before the action runs. A null lastEvent counts as shift not held.
		box = null;
		getView().setSelectionBox(null);
		selectionBoxAction(done, lastEvent != null && lastEvent.isShiftDown());
	}

	protected abstract void selectionBoxAction(Rectangle box, boolean reverse);
}
