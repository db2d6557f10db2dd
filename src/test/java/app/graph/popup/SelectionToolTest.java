/*
 * Drives SelectionTool by mouse drags and by direct calls to selectionBoxAction on the example
 * view. The tests cover plain and shift boxes, edge selection mode, the replace and invert
 * options, and the containment rule that a newly installed SelectionMode(true) brings in. The bend
 * checked throughout is the first bend of edge 0.
 */
package app.graph.popup;

import static app.graph.popup.Events.edge;
import static app.graph.popup.Events.node;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.graph.mode.SelectionMode;
import examples.PopupExample;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import org.junit.jupiter.api.Test;

class SelectionToolTest {
	private final CanvasView view = PopupExample.createView(new PopupExample.ExamplePopupMode());
	private final SelectionTool tool = Events.editor(view, SelectionTool.class);
	private final Bend bend = view.getEdgeRealizer(edge(view, 0)).bends().bend();

	@Test
	void aBoxDraggedOnThePaperSelectsTheNodesAndBendsItTouches() {
		view.setSelected(node(view, 2), true);
		// Without modifiers the box 20,20 to 600,200 replaces the selection: A, B and the bend are
		// taken, the group is dropped, and the edge stays unselected.
		Events.drag(view, 20, 20, 600, 200, 0);
		assertTrue(view.isNodeSelected(node(view, 0)) && view.isNodeSelected(node(view, 1)));
		assertTrue(view.isBendSelected(bend));
		assertFalse(view.isNodeSelected(node(view, 2)));
		assertFalse(view.isEdgeSelected(edge(view, 0)));
	}

	@Test
	void aReverseBoxAddsAndInEdgeSelectionModeTakesEdgesOnly() {
		view.setSelected(node(view, 2), true);
		// With shift held the box adds to the selection: node A joins and the group stays
		// selected.
		Events.drag(view, 20, 60, 200, 200, InputEvent.SHIFT_DOWN_MASK);
		assertTrue(view.isNodeSelected(node(view, 0)) && view.isNodeSelected(node(view, 2)));

		view.getSettings().setEdgeSelectionMode(true);
		// With edge selection mode on, the box takes edges 0 and 1 but not node B.
		tool.selectionBoxAction(new Rectangle(380, 60, 200, 200), true);
		assertFalse(view.isNodeSelected(node(view, 1)));
		assertTrue(view.isEdgeSelected(edge(view, 0)) && view.isEdgeSelected(edge(view, 1)));
	}

	@Test
	void replaceModeActsOnTheKindsSelectedNowAndInvertTakesNodesWhenNothingIs() {
		tool.setReplaceSelection(true);
		view.setSelected(edge(view, 1), true);
		view.setSelected(node(view, 2), true);
		// Expected: edge 0 in the box becomes selected and edge 1 outside it drops, while the
		// nodes keep their state, the group on and A off.
		tool.selectionBoxAction(new Rectangle(150, 20, 100, 100), false);
		assertTrue(view.isEdgeSelected(edge(view, 0)));
		assertFalse(view.isEdgeSelected(edge(view, 1)));
		assertTrue(view.isNodeSelected(node(view, 2)));
		assertFalse(view.isNodeSelected(node(view, 0)));

		view.clearSelection();
		tool.setInvertSelection(true);
		// With nothing selected, invert takes nodes and bends but no edges.
		tool.selectionBoxAction(new Rectangle(20, 20, 600, 200), false);
		assertTrue(view.isNodeSelected(node(view, 0)) && view.isBendSelected(bend));
		assertFalse(view.isEdgeSelected(edge(view, 0)));
	}

	@Test
	void withContainmentRequiredATouchedNodeIsNotTaken() {
		new SelectionMode(true).install(view);
		// The box spans x 100 to 600; it takes node B, which lies wholly inside, but not node A,
		// which it only touches.
		tool.selectionBoxAction(new Rectangle(100, 20, 500, 200), false);
		assertFalse(view.isNodeSelected(node(view, 0)));
		assertTrue(view.isNodeSelected(node(view, 1)));
	}
}
