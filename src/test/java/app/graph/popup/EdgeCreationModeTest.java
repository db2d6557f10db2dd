/*
 * Drives EdgeCreationMode with synthetic mouse events on the example view: dragging a port moves
 * the port and the ends of its edges, a port shown by a group follows delegate switches and
 * reloads, idle releases and aborts change nothing, and abort ends a drag early. JUnit builds a
 * fresh instance for each test, so each test starts from the example's initial layout.
 */
package app.graph.popup;

import static app.graph.popup.Events.edge;
import static app.graph.popup.Events.node;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import examples.PopupExample;
import java.awt.event.MouseEvent;
import org.junit.jupiter.api.Test;

class EdgeCreationModeTest {
	private final CanvasView view = PopupExample.createView(new PopupExample.ExamplePopupMode());
	private final EdgeCreationMode mode = Events.editor(view, EdgeCreationMode.class);
	/**
	 * Port 0 of node A starts at 180,110, which is where the drags below begin; ab is edge 0, from
	 * A to B.
	 */
	private final Anchor port = view.getNodeRealizer(node(view, 0)).getPort(0);
	private final EdgeRealizer ab = view.getEdgeRealizer(edge(view, 0));

	@Test
	void draggingAPortMovesItAndTheEndsOfItsEdgesKeepingItOnTheNode() {
		// The drag passes 175,120 and ends at 170,130; the port and ab's source end both land
		// there, while the target end stays at 400.
		Events.drag(view, 180, 110, 170, 130, 0);
		assertEquals(170, port.centerX());
		assertEquals(130, port.centerY());
		assertEquals(170, ab.sourceX);
		assertEquals(130, ab.sourceY);
		assertEquals(400, ab.targetX);
		assertFalse(mode.isEditing());

		// 250,200 lies off node A, so the expected end 180,140 is where the port is held on the
		// node rather than at the mouse position.
		Events.drag(view, 170, 130, 250, 200, 0);
		assertEquals(180, ab.sourceX);
		assertEquals(140, ab.sourceY);
	}

	@Test
	void theEdgeEndFollowsThePortThatTheGroupShowsAfterItsDelegateIsSwitchedOrReloaded() {
		EdgeRealizer bGroup = view.getEdgeRealizer(edge(view, 1));
		// After the delegate switch, the group's port sits at 290,300, and ab's target end follows
		// it.
		PopupExample.nextDelegate((GroupNodeRealizer) view.getNodeRealizer(node(view, 2)));
		Events.drag(view, 290, 300, 300, 320, 0);
		assertEquals(300, bGroup.targetX);
		assertEquals(320, bGroup.targetY);
		// After a save and load the same edge still follows the port, so the link survives the
		// reload.
		PopupExample.saveAndLoad(view, node(view, 2));
		Events.drag(view, 300, 320, 250, 330, 0);
		assertEquals(250, bGroup.targetX);
	}

	@Test
	void releaseWithoutAPressOnAPortAndAbortWhileIdleLeaveTheGraphAlone() {
		// Abort twice while idle and click on empty paper at 550,420; the port and edge end keep
		// their starting position 180,110.
		mode.abort();
		Events.click(view, 550, 420);
		mode.abort();
		assertEquals(180, ab.sourceX);
		assertEquals(110, port.centerY());
	}

	@Test
	void abortEndsADragAtTheLastMousePosition() {
		Events.press(view, 180, 110, MouseEvent.BUTTON1);
		// A single drag event is sent by hand rather than through Events.drag, so the drag stops
		// before any release.
		view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_DRAGGED, 0, MouseEvent.BUTTON1_DOWN_MASK, 175, 120, 0, false, 0));
		mode.abort();
		assertEquals(120, ab.sourceY);
		assertFalse(mode.isEditing());
		view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_DRAGGED, 0, MouseEvent.BUTTON1_DOWN_MASK, 175, 130, 0, false, 0));
		// The drag event after abort is ignored, so the port stays at the last position 120.
		assertEquals(120, port.centerY());
	}
}
