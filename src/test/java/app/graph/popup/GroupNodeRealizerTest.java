/*
 * Tests GroupNodeRealizer on its own. The fixture group has its own bounds 0,0 10x10 and text
 * "group", plus two 80x40 children at y 50: a shadow-painted green one at x 100 and a plain pink
 * one at x 200, each with one port at 40,0. The tests cover how the delegate child answers for the
 * group in the view, copying, a round trip through writeChildren and readChildren, and the version
 * check on reading.
 */
package app.graph.popup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.graph.io.VersionMismatchException;
import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import org.junit.jupiter.api.Test;

class GroupNodeRealizerTest {
	private final CanvasView view = new CanvasView();
	private final GroupNodeRealizer group = new GroupNodeRealizer();

	GroupNodeRealizerTest() {
		group.setBounds(0, 0, 10, 10);
		group.setText("group");
		group.addChild(child(new ShadowNodePainter(), 100, Color.GREEN, "shadow"));
		group.addChild(child(null, 200, Color.PINK, "plain"));
	}

	private static CustomNodeRealizer child(ShadowNodePainter painter, double x, Color fill, String text) {
		CustomNodeRealizer child = new CustomNodeRealizer(painter);
		child.setBounds(x, 50, 80, 40);
		child.setFillColor(fill);
		child.setText(text);
		child.setPortPosition(new Anchor(40, 0));
		return child;
	}

	/**
	 * Only writeChildren and readChildren carry the state, into a brand-new group, so whatever the
	 * tests see after a reload came through those two methods.
	 */
	private GroupNodeRealizer reload(GroupNodeRealizer realizer) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			realizer.writeChildren(out);
		}
		GroupNodeRealizer loaded = new GroupNodeRealizer();
		loaded.readChildren(new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		return loaded;
	}

	@Test
	void theDelegateAnswersForTheNodeAndSwitchingItChangesWhatTheViewShowsAndHits() {
		// The group must be a node of the view before selection and hit tests can find it.
		app.base.Node node = view.createNode(group);
		assertEquals("group", group.getText());
		// With child 1 as delegate the group reports that child's x 200, text and port.
		group.setDelegate(group.getChild(1));
		assertEquals(200, group.getX());
		assertEquals("plain", group.getText());
		assertSame(group.getChild(1).getPort(0), group.anchors().next());
		group.setSelected(true);
		assertTrue(view.isNodeSelected(node));
		// 210,60 lies inside the plain child (200 to 280, 50 to 90), so the hit test finds the
		// group's node.
		assertSame(node, new MouseHitResult(view, 210, 60, 0, false).getHitNode());
		group.setDelegate(group.getChild(0));
		assertEquals(Color.GREEN, group.getFillColor());
		// After switching to the shadow child (100 to 180), the same point hits nothing.
		assertNull(new MouseHitResult(view, 210, 60, 0, false).getHitNode());
		// Switching the delegate never replaces the realizer the view holds.
		assertSame(group, view.getNodeRealizer(node));
		// A null delegate brings back the group's own bounds, x 0.
		group.setDelegate(null);
		assertEquals(0, group.getX());
	}

	@Test
	void aCopyHasCopiedChildrenWithTheDelegateAtTheSameIndex() {
		group.setDelegate(group.getChild(1));
		// The children of the copy are new objects, and its delegate is the copied child at the
		// same index 1.
		GroupNodeRealizer copy = (GroupNodeRealizer) group.copy();
		assertEquals(2, copy.getChildCount());
		assertNotSame(group.getChild(1), copy.getChild(1));
		assertSame(copy.getChild(1), copy.getDelegate());
		assertEquals("plain", copy.getText());
	}

	@Test
	void saveAndLoadKeepChildrenStateAndDelegate() throws Exception {
		group.setDelegate(group.getChild(1));
		GroupNodeRealizer loaded = reload(group);
		assertEquals(2, loaded.getChildCount());
		assertSame(loaded.getChild(1), loaded.getDelegate());
		assertEquals(Color.PINK, loaded.getFillColor());
		assertEquals("shadow", loaded.getChild(0).getText());
		// Child 0 keeps its single port.
		assertEquals(1, loaded.getChild(0).anchorCount());
		// 100,50 is the top-left corner of the shadow child and counts as outside, while the plain
		// child's corner 200,50 counts as inside, so each child comes back with its own painter.
		assertFalse(loaded.getChild(0).isInside(100, 50));
		assertTrue(loaded.getChild(1).isInside(200, 50));
		loaded.setDelegate(null);
		// The reloaded group also brings back its own text, shown once the delegate is cleared.
		assertEquals("group", loaded.getText());
	}

	@Test
	void aGroupWithoutDelegateOrChildrenLoadsWithoutOne() throws Exception {
		// The fixture never sets a delegate, and an empty group has no child to pick, so both load
		// with none.
		assertNull(reload(group).getDelegate());
		assertNull(reload(new GroupNodeRealizer()).getDelegate());
	}

	@Test
	void anUnknownFormatVersionIsRefused() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			// A stream holding just the byte 1, which readChildren must refuse with
			// VersionMismatchException.
			out.writeByte(1);
		}
		assertThrows(VersionMismatchException.class, () -> group.readChildren(new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))));
	}
}
