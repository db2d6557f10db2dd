/*
 * Builds a Swing window that shows a small graph of three nodes and two edges, with a popup menu
 * for every kind of item and in-place text editing of node values. main builds the frame on the
 * event thread through createView. When main is given a path, it waits, captures the content pane
 * from the screen, writes it as a PNG and exits. createView places the realizers, ports and edges,
 * then attaches the popup mode, a tree node editor around TextNodeEditor, edge creation and
 * selection handling. The group node's menu calls nextDelegate and saveAndLoad, which change only
 * what that group shows.
 */
package examples;

import app.graph.popup.AbstractNodeRealizer;
import app.graph.popup.Anchor;
import app.graph.popup.Bend;
import app.graph.popup.CanvasView;
import app.graph.popup.CustomNodeRealizer;
import app.graph.popup.Decoration;
import app.graph.popup.EdgeCreationMode;
import app.graph.popup.EdgeLabel;
import app.graph.popup.EdgeRealizer;
import app.graph.popup.EditingContext;
import app.graph.popup.GroupNodeRealizer;
import app.graph.popup.NodeCellEditor;
import app.graph.popup.NodeRealizer;
import app.graph.popup.PopupMode;
import app.graph.popup.SelectionTool;
import app.graph.popup.ShadowNodePainter;
import app.graph.popup.TreeNodeEditor;
import graph.model.Edge;
import graph.model.Node;
import graph.model.ValueStore;
import java.awt.Color;
import java.awt.Rectangle;
import java.awt.Robot;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import javax.imageio.ImageIO;
import javax.swing.AbstractCellEditor;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * A window with a small graph. Right-click any item for its menu, double-click a node to edit its label
 * (Enter commits; an empty text is refused), drag a port to move its edges' ends, drag a box on the
 * paper to select (shift adds). The group node's menu switches its delegate and saves and reloads it.
 * With a file argument, the window is saved there as a PNG and the program exits.
 */
public class PopupExample {
	public static void main(String[] args) throws Exception {
		JFrame frame = new JFrame("PopupExample");
		// invokeAndWait, not invokeLater, so the frame is packed and visible before the screenshot
		// branch reads its bounds.
		SwingUtilities.invokeAndWait(() -> {
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			frame.add(createView(new ExamplePopupMode()));
			frame.pack();
			frame.setVisible(true);
		});
		if (args.length > 0) {
			// The capture reads pixels from the screen, so the pause gives the window time to be
			// painted; anything not yet drawn would be missing from the PNG.
			Thread.sleep(1000);
			Rectangle bounds = frame.getContentPane().getBounds();
			// getBounds is relative to the frame, so its origin is replaced with the content
			// pane's on-screen location; without this the capture would start near the screen's
			// top left corner.
			bounds.setLocation(frame.getContentPane().getLocationOnScreen());
			ImageIO.write(new Robot().createScreenCapture(bounds), "png", new File(args[0]));
			System.exit(0);
		}
	}

	/**
	 * The view with its graph and its mouse handling: the popup mode, node editing, port dragging and the
	 * selection box.
	 */
	public static CanvasView createView(PopupMode popupMode) {
		CanvasView view = new CanvasView();
		// Every node is 120 by 60 (see realizer): A sits at x 60 and B at x 400 on the same row.
		CustomNodeRealizer a = realizer(null, 60, 80, new Color(0xAACCFF), "A");
		CustomNodeRealizer b = realizer(new ShadowNodePainter(), 400, 80, new Color(0xFFBB55), "B");
		GroupNodeRealizer group = new GroupNodeRealizer();
		// Both group children share the position 230, 300, so switching the delegate swaps a
		// shadowed rectangle for a plain ellipse in the same place.
		group.addChild(realizer(new ShadowNodePainter(), 230, 300, new Color(0x99DD99), "group: shadow"));
		CustomNodeRealizer plain = realizer(null, 230, 300, new Color(0xFFAACC), "group: plain");
		plain.setRectStyle(plain.getBoundsRect(), AbstractNodeRealizer.ELLIPSE);
		group.addChild(plain);
		// The first child starts as the delegate; nextDelegate advances from whichever child is
		// the delegate.
		group.setDelegate(group.getChild(0));
		// Port coordinates are offsets inside the node's 120 by 60 box: (120, 30) is the middle of
		// A's right side, (0, 30) the middle of B's left side, (90, 60) a point on B's bottom side
		// and (60, 0) the middle of a top side.
		Anchor aRight = port(a, 120, 30);
		// This port, and the one on plain, get no edge.
		port(a, 60, 0);
		Anchor bLeft = port(b, 0, 30);
		Anchor bBottom = port(b, 90, 60);
		Anchor groupTop = port(group.getChild(0), 60, 0);
		port(plain, 60, 0);
		// The nodes are created before the edges that connect their anchors.
		view.createNode(a);
		view.createNode(b);
		view.createNode(group);
		EdgeRealizer ab = new EdgeRealizer();
		// The bend and the label offset (0, -12) give the A to B edge a bend and an edge label,
		// each with its own menu.
		ab.addBend(300, 30);
		ab.addLabel(new EdgeLabel("a to b", 0, -12));
		view.createEdge(aRight, bLeft, ab);
		view.createEdge(bBottom, groupTop, new EdgeRealizer());

		view.addEditor(popupMode);
		view.addEditor(new TreeNodeEditor(new TextNodeEditor(), new ValueStore()));
		new EdgeCreationMode(view);
		new SelectionTool(view);
		return view;
	}

	private static CustomNodeRealizer realizer(ShadowNodePainter painter, double x, double y, Color fill, String text) {
		CustomNodeRealizer r = new CustomNodeRealizer(painter);
		// The size is fixed at 120 by 60, and the port offsets in createView depend on it.
		r.setBounds(x, y, 120, 60);
		r.setFillColor(fill);
		r.setText(text);
		return r;
	}

	private static Anchor port(NodeRealizer r, double x, double y) {
		Anchor port = new Anchor(x, y);
		r.setPortPosition(port);
		return port;
	}

	/**
	 * Switches a group node's delegate to its next child.
	 */
	public static void nextDelegate(GroupNodeRealizer group) {
		// Example: with two children and the delegate at index 1, next is (1 + 1) % 2 = 0, so it
		// wraps to the first child. If no child is the delegate, next stays 0.
		int next = 0;
		for (int i = 0; i < group.getChildCount(); i++)
			if (group.getChild(i) == group.getDelegate())
				next = (i + 1) % group.getChildCount();
		group.setDelegate(group.getChild(next));
	}

	/**
	 * Writes the node's group realizer to bytes and puts the one read back in its place.
	 */
	public static void saveAndLoad(CanvasView view, Node node) {
		// The cast throws ClassCastException for a node whose realizer is not a GroupNodeRealizer;
		// the menu offers this action only for group nodes.
		GroupNodeRealizer group = (GroupNodeRealizer) view.getNodeRealizer(node);
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// Closing the object stream flushes its buffer into bytes before toByteArray reads
			// them.
			try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
				group.writeChildren(out);
			}
			// Only the children make the round trip: loaded starts empty and is filled by
			// readChildren from the written bytes.
			GroupNodeRealizer loaded = new GroupNodeRealizer();
			loaded.readChildren(new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())));
			view.register((app.graph.core.Node) node, "realizer", loaded, group);
		} catch (IOException e) {
			// Both checked exceptions are wrapped unchecked because the caller is an action
			// listener, which cannot throw them.
			throw new UncheckedIOException(e);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * A menu for each kind of item; its first entry names the item.
	 */
	public static class ExamplePopupMode extends PopupMode {
		public JPopupMenu getNodePopup(Node node) {
			// The first entry is the realizer's text, for example "Node A".
			JPopupMenu menu = menu("Node " + getView().getNodeRealizer(node).getText());
			if (getView().getNodeRealizer(node) instanceof GroupNodeRealizer) {
				GroupNodeRealizer group = (GroupNodeRealizer) getView().getNodeRealizer(node);
				menu.add("Next delegate").addActionListener(e -> nextDelegate(group));
				// Unlike the delegate entry, this one looks up the node's realizer through the
				// view at click time.
				menu.add("Save and load").addActionListener(e -> saveAndLoad(getView(), node));
			}
			return menu;
		}

		public JPopupMenu getBendPopup(Bend bend) {
			return menu("Bend");
		}

		public JPopupMenu getEdgePopup(Edge edge) {
			// Titles the edge by both end nodes' texts, for example "Edge A - B".
			return menu("Edge " + getView().getNodeRealizer(edge.getSource()).getText() + " - "
					+ getView().getNodeRealizer(edge.getTarget()).getText());
		}

		public JPopupMenu getPaperPopup(double x, double y) {
			return menu("Paper");
		}

		public JPopupMenu getSelectionPopup(double x, double y) {
			return menu("Selection");
		}

		public JPopupMenu getEdgeLabelPopup(EdgeLabel label) {
			return menu("Edge label " + label.getText());
		}

		public JPopupMenu getNodePortPopup(Anchor port) {
			return menu("Port");
		}

		public JPopupMenu getNodeLabelPopup(Decoration decoration) {
			return menu("Node label " + decoration.getText());
		}

		private static JPopupMenu menu(String title) {
			JPopupMenu menu = new JPopupMenu();
			// menu.add(String) makes an item that has this text and no listener, so clicking the
			// title does nothing.
			menu.add(title);
			return menu;
		}
	}

	/**
	 * Edits a node's value in a text field; Enter stops the edit, and an empty text refuses to stop.
	 */
	public static class TextNodeEditor extends AbstractCellEditor implements NodeCellEditor {
		/**
		 * One field is reused for every edit; getNodeCellEditorComponent resets its text each
		 * time.
		 */
		public final JTextField field = new JTextField();

		public TextNodeEditor() {
			// Pressing Enter in the field fires its action event, which tries to stop the edit.
			field.addActionListener(e -> stopCellEditing());
		}

		public JComponent getNodeCellEditorComponent(CanvasView view, EditingContext context, Object value, boolean selected) {
			// A null value shows as empty text, which cannot be committed until something is
			// typed.
			field.setText(value == null ? "" : value.toString());
			return field;
		}

		public Object getCellEditorValue() {
			return field.getText();
		}

		public boolean stopCellEditing() {
			// On empty text the short-circuit skips super.stopCellEditing, so no editing-stopped
			// event fires, the edit stays open, and false tells the caller the stop was refused.
			return !field.getText().isEmpty() && super.stopCellEditing();
		}
	}
}
