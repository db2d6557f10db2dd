/*
 * Right-clicks items of the example view and checks which popup menu PopupMode builds and what
 * becomes selected. The mode's showPopup is overridden to record the menu instead of showing it,
 * and rightClick returns the menu's first item text, which names the hit item. The view is built
 * after the mode so that the recording subclass is the one installed.
 */
package app.graph.popup;

import static app.graph.popup.Events.edge;
import static app.graph.popup.Events.node;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import examples.PopupExample;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import org.junit.jupiter.api.Test;

class PopupModeTest {
	private JPopupMenu shown;
	private final PopupMode mode = new PopupExample.ExamplePopupMode() {
		protected void showPopup(JPopupMenu menu, double x, double y) {
			shown = menu;
		}
	};
	private final CanvasView view = PopupExample.createView(mode);

	/**
	 * Throws if the recorded menu's first component is not a JMenuItem, or, with a
	 * NullPointerException, if no menu was recorded yet.
	 */
	private String rightClick(int x, int y) {
		Events.rightClick(view, x, y);
		return ((JMenuItem) shown.getComponent(0)).getText();
	}

	@Test
	void eachKindOfItemGetsItsMenuWithTheItemAloneSelectedAndClosingResets() throws Exception {
		NodeRealizer a = view.getNodeRealizer(node(view, 0));
		EdgeRealizer ab = view.getEdgeRealizer(edge(view, 0));
		assertEquals("Node A", rightClick(120, 110));
		assertTrue(view.isNodeSelected(node(view, 0)));
		// Right-clicking the bend selects it alone, so node A loses its selection.
		assertEquals("Bend", rightClick(300, 30));
		assertTrue(view.isBendSelected(ab.bends().bend()));
		assertFalse(view.isNodeSelected(node(view, 0)));
		assertEquals("Edge label a to b", rightClick(240, 58));
		assertTrue(view.isLabelSelected(ab.getLabel(0)));
		assertEquals("Edge A - B", rightClick(350, 70));
		assertTrue(view.isEdgeSelected(edge(view, 0)));
		// 120,76 hits port 1 of node A, and a later right-click on A's label takes that selection
		// away again.
		assertEquals("Port", rightClick(120, 76));
		assertTrue(view.isAnchorSelected(a.getPort(1)));
		assertEquals("Node label A", rightClick(120, 150));
		assertTrue(view.isLabelSelected(a.getLabel(0)));
		assertFalse(view.isAnchorSelected(a.getPort(1)));

		view.clearSelection();
		assertEquals("Paper", rightClick(550, 420));
		assertNotNull(mode.popupEvent);
		// Each popup listener is told the menu is closing, as Swing would on close.
		PopupMenuEvent close = new PopupMenuEvent(shown);
		for (PopupMenuListener listener : shown.getPopupMenuListeners())
			listener.popupMenuWillBecomeInvisible(close);
		// The empty invokeAndWait returns after work already queued on the event thread has run,
		// so a reset posted there is visible below.
		SwingUtilities.invokeAndWait(() -> { });
		assertNull(mode.popupEvent);
	}

	@Test
	void nodeOutranksPortAndEdgeOutranksPortAndManySelectedNodesGiveTheSelectionMenu() {
		// The points 178,110 and 183,110 both lie near port 0 at 180,110, yet they give the node
		// and the edge menus, so both kinds rank above the port.
		assertEquals("Node A", rightClick(178, 110));
		assertEquals("Edge A - B", rightClick(183, 110));
		view.setSelected(node(view, 0), true);
		view.setSelected(node(view, 1), true);
		// A right-click on one of several selected nodes gives the Selection menu and keeps both
		// nodes selected.
		assertEquals("Selection", rightClick(120, 110));
		assertTrue(view.isNodeSelected(node(view, 0)) && view.isNodeSelected(node(view, 1)));
	}
}
