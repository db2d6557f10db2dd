package app.graph.popup;

import app.base.LayoutInfo;
import app.base.ViewLayers;
import graph.model.Edge;
import graph.model.Node;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * The graph editor's view: it holds the nodes and edges with their realizers, keeps one selection store
 * behind every selection call, and paints edges, nodes, selection marks, overlays and the selection box.
 * World coordinates are the view's pixels. Editors attached with addEditor get its mouse events.
 */
public class CanvasView extends JComponent implements EditorContext {
	static final Color SELECTION_COLOR = new Color(0x2255DD);
	private final List<app.base.Node> nodes = new ArrayList<>();
	private final List<app.base.Edge> edges = new ArrayList<>();
	private final Map<Edge, EdgeRealizer> edgeRealizers = new HashMap<>();
	private final Map<String, Map<Node, Object>> registry = new HashMap<>();
	private final Set<Object> selection = new LinkedHashSet<>();
	private final Set<Edge> editedEdges = new HashSet<>();
	private final List<EditorOverlay> overlays = new ArrayList<>();
	// editor components live here for focus and keys; their overlays paint them
	private final JPanel editorLayer = new JPanel(null);
	private final Settings settings = new Settings();
	private Rectangle selectionBox;
	private int edits;
	private int changes;

	public CanvasView() {
		setLayout(null);
		add(editorLayer);
		editorLayer.setBounds(0, 0, 0, 0);
		setBackground(Color.WHITE);
		setOpaque(true);
		setPreferredSize(new Dimension(640, 480));
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				Popup.view = CanvasView.this;
			}
		});
	}

	public void addEditor(EditorBase editor) {
		editor.attach(this);
		addMouseListener(editor);
		addMouseMotionListener(editor);
	}

	/**
	 * Adds a node that the realizer paints.
	 */
	public app.base.Node createNode(NodeRealizer realizer) {
		app.base.Node node = new app.base.Node(this);
		nodes.add(node);
		register(node, "realizer", realizer, null);
		return node;
	}

	/**
	 * Adds an edge between two nodes' ports; its ends start at the ports.
	 */
	public app.base.Edge createEdge(Anchor source, Anchor target, EdgeRealizer realizer) {
		app.base.Edge edge = new app.base.Edge(source.getOwner().getNode(), target.getOwner().getNode());
		realizer.connect(this, edge, source, target);
		edges.add(edge);
		edgeRealizers.put(edge, realizer);
		repaint();
		return edge;
	}

	/**
	 * Registers a value of a node under a key. A realizer ("realizer") is bound to the node, and the one it
	 * replaces is unbound.
	 */
	public void register(app.graph.core.Node node, String key, Object value, Object oldValue) {
		if (oldValue instanceof NodeRealizer && oldValue != value)
			((NodeRealizer) oldValue).applyState(null);
		if (value instanceof NodeRealizer)
			((NodeRealizer) value).applyState(node);
		registry.computeIfAbsent(key, k -> new HashMap<>()).put(node, value);
		repaint();
	}

	public NodeRealizer getNodeRealizer(Node node) {
		return (NodeRealizer) registry.get("realizer").get(node);
	}

	public EdgeRealizer getEdgeRealizer(Edge edge) {
		return edgeRealizers.get(edge);
	}

	public EdgeView getEdgeView(Edge edge) {
		return getEdgeRealizer(edge);
	}

	public EditingContext getContext(Node node) {
		return new EditingContext(getNodeRealizer(node));
	}

	public LayoutInfo nodes() {
		return new LayoutInfo(new ArrayList<>(nodes));
	}

	public ViewLayers edges() {
		return new ViewLayers(new ArrayList<>(edges));
	}

	public BendCursor bends() {
		List<Bend> bends = new ArrayList<>();
		for (app.base.Edge edge : edges)
			bends.addAll(getEdgeRealizer(edge).bendList);
		return new BendCursor(bends);
	}

	public CanvasView getCanvas() {
		return this;
	}

	public Container getEditorLayer() {
		return editorLayer;
	}

	public void addOverlay(EditorOverlay overlay) {
		overlays.add(overlay);
		overlay.component.addKeyListener(overlay);
		repaint();
	}

	public void removeOverlay(EditorOverlay overlay) {
		overlays.remove(overlay);
		overlay.component.removeKeyListener(overlay);
		repaint();
	}

	/**
	 * Shows the predefined cursor of the given type; 0 is the default cursor.
	 */
	public void setMode(int mode) {
		setCursor(Cursor.getPredefinedCursor(mode));
	}

	public Settings getSettings() {
		return settings;
	}

	void setSelectionBox(Rectangle box) {
		selectionBox = box == null ? null : new Rectangle(box);
		repaint();
	}

	// selection: one store for nodes, edges, bends, labels and ports

	public void setSelected(Object item, boolean selected) {
		if (selected ? selection.add(item) : selection.remove(item))
			changed();
	}

	public boolean isSelectionEmpty() {
		return selection.isEmpty();
	}

	public void clearSelection() {
		selection.clear();
		changed();
	}

	public void unselectAll() {
		clearSelection();
	}

	public boolean isNodeSelected(Node node) {
		return selection.contains(node);
	}

	public void setEdgeSelected(Edge edge, boolean selected) {
		setSelected(edge, selected);
	}

	public boolean isEdgeSelected(Edge edge) {
		return selection.contains(edge);
	}

	public void setBendSelected(Bend bend, boolean selected) {
		setSelected(bend, selected);
	}

	public boolean isBendSelected(Bend bend) {
		return selection.contains(bend);
	}

	public void setLabelSelected(Selectable label, boolean selected) {
		setSelected(label, selected);
	}

	public boolean isLabelSelected(Selectable label) {
		return selection.contains(label);
	}

	public void setAnchorSelected(Anchor anchor, boolean selected) {
		setSelected(anchor, selected);
	}

	public boolean isAnchorSelected(Anchor anchor) {
		return selection.contains(anchor);
	}

	/**
	 * The selected nodes.
	 */
	public LayoutInfo getLayoutInfo() {
		return new LayoutInfo(nodes.stream().filter(selection::contains).collect(Collectors.toList()));
	}

	/**
	 * The selected edges.
	 */
	public ViewLayers getViewLayers() {
		return new ViewLayers(edges.stream().filter(selection::contains).collect(Collectors.toList()));
	}

	/**
	 * Selection changes between beginChange and endChange repaint nothing until updateViews.
	 */
	public void beginChange() {
		changes++;
	}

	public void endChange() {
		changes--;
	}

	public void updateViews() {
		repaint();
	}

	private void changed() {
		if (changes == 0)
			repaint();
	}

	public void refresh() {
		repaint();
	}

	/**
	 * Edges registered during an edit are painted as being edited until the edit ends.
	 */
	public void beginEdit() {
		edits++;
	}

	public void endEdit() {
		if (--edits == 0)
			editedEdges.clear();
		repaint();
	}

	public void registerEdges(graph.model.ViewLayers cursor) {
		for (; cursor.ok(); cursor.next())
			editedEdges.add(cursor.edge());
	}

	protected void paintComponent(Graphics g) {
		Graphics2D gfx = (Graphics2D) g.create();
		gfx.setColor(getBackground());
		gfx.fillRect(0, 0, getWidth(), getHeight());
		gfx.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		for (app.base.Edge edge : edges)
			getEdgeRealizer(edge).paint(gfx, isEdgeSelected(edge), editedEdges.contains(edge));
		for (app.base.Node node : nodes)
			getNodeRealizer(node).paint(gfx);
		for (EditorOverlay overlay : overlays)
			overlay.paint(gfx);
		if (selectionBox != null) {
			gfx.setColor(new Color(0x302255DD, true));
			gfx.fill(selectionBox);
			gfx.setColor(SELECTION_COLOR);
			gfx.draw(selectionBox);
		}
		gfx.dispose();
	}

	/**
	 * Settings that the editors read.
	 */
	public static class Settings {
		private boolean edgeSelectionMode;

		/**
		 * Whether a reverse selection box takes edges instead of nodes and bends.
		 */
		public boolean isEdgeSelectionMode() {
			return edgeSelectionMode;
		}

		public void setEdgeSelectionMode(boolean edgeSelectionMode) {
			this.edgeSelectionMode = edgeSelectionMode;
		}
	}
}
