/*
 * Builds mouse events with the masks and click counts the toolkit uses and hands them to the view
 * with dispatchEvent, which runs the listeners on the calling thread before returning. It also
 * finds installed editors among the view's mouse listeners, and nodes or edges by their creation
 * index.
 */
package app.graph.popup;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * Mouse events sent to a view as the toolkit would send them, and the view's editors.
 */
final class Events {
	static void press(CanvasView view, int x, int y, int button) {
		send(view, MouseEvent.MOUSE_PRESSED, x, y, 1, button, mask(button));
	}

	static void rightClick(CanvasView view, int x, int y) {
		press(view, x, y, MouseEvent.BUTTON3);
		// The release carries an empty modifier mask because no button is held anymore.
		send(view, MouseEvent.MOUSE_RELEASED, x, y, 1, MouseEvent.BUTTON3, 0);
	}

	/**
	 * Sends a press, a drag to the midpoint, a drag to the end and a release; the midpoint uses
	 * integer division, so 180,110 to 170,130 passes 175,120. extraMask, such as SHIFT_DOWN_MASK,
	 * goes on every event.
	 */
	static void drag(CanvasView view, int x1, int y1, int x2, int y2, int extraMask) {
		send(view, MouseEvent.MOUSE_PRESSED, x1, y1, 1, MouseEvent.BUTTON1, InputEvent.BUTTON1_DOWN_MASK | extraMask);
		// Drag events name no button, only the held-button mask.
		send(view, MouseEvent.MOUSE_DRAGGED, (x1 + x2) / 2, (y1 + y2) / 2, 0, MouseEvent.NOBUTTON, InputEvent.BUTTON1_DOWN_MASK | extraMask);
		send(view, MouseEvent.MOUSE_DRAGGED, x2, y2, 0, MouseEvent.NOBUTTON, InputEvent.BUTTON1_DOWN_MASK | extraMask);
		send(view, MouseEvent.MOUSE_RELEASED, x2, y2, 1, MouseEvent.BUTTON1, extraMask);
	}

	static void click(CanvasView view, int x, int y) {
		send(view, MouseEvent.MOUSE_PRESSED, x, y, 1, MouseEvent.BUTTON1, InputEvent.BUTTON1_DOWN_MASK);
		send(view, MouseEvent.MOUSE_RELEASED, x, y, 1, MouseEvent.BUTTON1, 0);
		send(view, MouseEvent.MOUSE_CLICKED, x, y, 1, MouseEvent.BUTTON1, 0);
	}

	/**
	 * The first click has click count 1 and the second 2, so listeners see a double click as the
	 * toolkit reports it.
	 */
	static void doubleClick(CanvasView view, int x, int y) {
		click(view, x, y);
		send(view, MouseEvent.MOUSE_PRESSED, x, y, 2, MouseEvent.BUTTON1, InputEvent.BUTTON1_DOWN_MASK);
		send(view, MouseEvent.MOUSE_RELEASED, x, y, 2, MouseEvent.BUTTON1, 0);
		send(view, MouseEvent.MOUSE_CLICKED, x, y, 2, MouseEvent.BUTTON1, 0);
	}

	private static int mask(int button) {
		// Any button other than BUTTON1 gets the BUTTON3 mask, BUTTON2 included.
		return button == MouseEvent.BUTTON1 ? InputEvent.BUTTON1_DOWN_MASK : InputEvent.BUTTON3_DOWN_MASK;
	}

	private static void send(CanvasView view, int id, int x, int y, int clicks, int button, int mask) {
		// popupTrigger is always false, so popup handling has to go by the button.
		view.dispatchEvent(new MouseEvent(view, id, System.currentTimeMillis(), mask, x, y, clicks, false, button));
	}

	/**
	 * Returns the first matching listener in the view's order; a missing editor fails the test
	 * with an AssertionError.
	 */
	static <T> T editor(CanvasView view, Class<T> type) {
		for (MouseListener listener : view.getMouseListeners())
			if (type.isInstance(listener))
				return type.cast(listener);
		throw new AssertionError("no " + type.getSimpleName());
	}

	// the example's nodes in the order it creates them: A, B, the group
	static app.base.Node node(CanvasView view, int index) {
		// Each call takes a fresh cursor and steps it index times, so node(view, 2) moves past A
		// and B to the group.
		app.base.LayoutInfo nodes = view.nodes();
		for (int i = 0; i < index; i++)
			nodes.next();
		return nodes.node();
	}

	static app.base.Edge edge(CanvasView view, int index) {
		// Like node(), a fresh edge cursor stepped index times, so edge(view, 0) is the first edge
		// the example creates.
		app.base.ViewLayers edges = view.edges();
		for (int i = 0; i < index; i++)
			edges.next();
		return edges.edge();
	}
}
