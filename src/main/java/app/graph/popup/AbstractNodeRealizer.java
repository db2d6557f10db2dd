/*
 * Holds everything a node realizer paints and saves: a box given by its top-left corner and size,
 * fill, line and text colours, a shape code, labels and ports. Labels are Decorations, which are
 * Anchors, so like ports they store positions local to the box corner and move with it once this
 * realizer is their owner. Painting takes two passes: paintBackground fills and frames the shape
 * under the optional clip, and paintForeground draws labels, ports and, when the view reports the
 * node selected, a dashed outline. Selection is kept by the CanvasView reached through the bound
 * node, so nothing is selected until applyState binds one.
 */
package app.graph.popup;

import app.graph.core.Node;
import app.graph.core.PointInfo;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The state of a node realizer: bounds, colours, labels, ports and flags. It paints a box, an outline when
 * selected, its labels and ports. Its selection is the view's selection of its node.
 */
public abstract class AbstractNodeRealizer extends NodeRealizer {
	/**
	 * Shape codes stored in shape and read by outline; any other value draws the plain rectangle.
	 */
	public static final byte RECT = 0;
	public static final byte ROUND_RECT = 1;
	public static final byte ELLIPSE = 2;

	/**
	 * Null until applyState binds it; getCanvas, refresh and isSelected all go through it.
	 */
	private Node node;
	/**
	 * x and y are the top-left corner in world coordinates; the centre getters add half the size.
	 */
	private double x;
	private double y;
	/**
	 * A realizer built without an original starts 60 by 40.
	 */
	private double width = 60;
	private double height = 40;
	private Color fillColor = new Color(0xFFCC66);
	private Color lineColor = Color.BLACK;
	private Color color = Color.BLACK;
	private FontStyle fontStyle;
	private boolean visible = true;
	private boolean enabled = true;
	private byte zOrder;
	/**
	 * Bit flags; setMode(byte, boolean) sets or clears some bits without touching the others.
	 */
	private byte mode;
	private byte shape;
	private int layer;
	/**
	 * getDecoration passes this to getDecorationAt unchecked, so it must not be negative.
	 */
	private int index;
	/**
	 * World-coordinate box applied only in paintBackground; labels and ports are painted
	 * unclipped.
	 */
	private Rectangle2D clip;
	/**
	 * The two decorations are not part of labels, so getDecorationAt, childIterator and the stream
	 * written by writeChildren leave them out.
	 */
	private Decoration frameDecoration;
	private Decoration borderDecoration;
	/**
	 * Index 0 is the label model that setText, getText and setLabelModel work on.
	 */
	private final List<Decoration> labels = new ArrayList<>();
	/**
	 * List order gives each port its index for lookupAnchor and resolveValue; setPortPosition
	 * keeps entries unique.
	 */
	private final List<Anchor> ports = new ArrayList<>();

	public AbstractNodeRealizer() {
	}

	/**
	 * Copies the bounds, colours, font, label text and flags of the original.
	 */
	public AbstractNodeRealizer(NodeRealizer original) {
		// Bounds come first so that setText below places a new label using the copied size; ports,
		// label positions, shape, clip, decorations and the node binding are not copied.
		setBounds(original.getX(), original.getY(), original.getWidth(), original.getHeight());
		fillColor = original.getFillColor();
		lineColor = original.getLineColor();
		color = original.getColor();
		fontStyle = original.getFontStyle();
		visible = original.isVisible();
		enabled = original.isEnabled();
		mode = original.getMode();
		layer = original.getLayer();
		// setText creates a fresh label at the default spot, not at the original's label position.
		if (original.getText() != null)
			setText(original.getText());
		// Z order is read only from another AbstractNodeRealizer; otherwise it stays 0.
		if (original instanceof AbstractNodeRealizer)
			zOrder = ((AbstractNodeRealizer) original).getZOrder();
	}

	public Node getNode() {
		return node;
	}

	public CanvasView getCanvas() {
		// No bound node means no canvas; refresh then does nothing and isSelected reports false.
		return node == null ? null : node.getCanvas();
	}

	/**
	 * Binds this realizer to a node, or unbinds it with null.
	 */
	void applyState(Node node) {
		this.node = node;
	}

	/**
	 * The port of the given index.
	 */
	Anchor lookupAnchor(Object anchorObj) {
		// Anything but an Integer gives null; lookupAnchor(resolveValue(p)) gives back p for every
		// port p of this realizer.
		return anchorObj instanceof Integer ? getPort((Integer) anchorObj) : null;
	}

	/**
	 * The index of a port, or null if it is not this realizer's.
	 */
	Object resolveValue(Anchor anchor) {
		// A port of another realizer, or none, gives null rather than an index.
		int i = ports.indexOf(anchor);
		return i < 0 ? null : i;
	}

	public void setFillColor(Color fillColor) {
		this.fillColor = fillColor;
	}

	public Color getFillColor() {
		return fillColor;
	}

	public void setLineColor(Color lineColor) {
		this.lineColor = lineColor;
	}

	public Color getLineColor() {
		return lineColor;
	}

	/**
	 * The colour of the label text.
	 */
	public void setColor(Color color) {
		this.color = color;
	}

	public Color getColor() {
		return color;
	}

	public void setFontStyle(FontStyle fontStyle) {
		this.fontStyle = fontStyle;
	}

	public FontStyle getFontStyle() {
		return fontStyle;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setZOrder(byte zOrder) {
		this.zOrder = zOrder;
	}

	public byte getZOrder() {
		return zOrder;
	}

	/**
	 * Sets the text of the label model; a new one is centred below the node.
	 */
	public void setText(String text) {
		// The first call creates the label; later calls only change its text, so a label moved
		// meanwhile keeps its place. With the default 60 by 40 the new label sits at local (30,
		// 50), centred 10 below the bottom edge.
		if (labels.isEmpty()) {
			Decoration label = new Decoration(text);
			label.x = width / 2;
			label.y = height + 10;
			setLabelModel(label);
		} else {
			labels.get(0).setText(text);
		}
	}

	public String getText() {
		return labels.isEmpty() ? null : labels.get(0).getText();
	}

	/**
	 * The first label.
	 */
	public Decoration getLabelModel() {
		return labels.isEmpty() ? null : labels.get(0);
	}

	public void setLabelModel(Decoration labelModel) {
		// Replaces label 0 instead of inserting, so other labels keep their indices; setting the
		// owner makes the label's local position follow this node.
		labelModel.owner = this;
		if (labels.isEmpty())
			labels.add(labelModel);
		else
			labels.set(0, labelModel);
	}

	/**
	 * A decoration painted above the node.
	 */
	public void setFrameDecoration(Decoration decoration) {
		decoration.owner = this;
		// Local (width/2, -10) from the size at this moment: 60 wide gives (30, -10). Resizing
		// later does not move it.
		decoration.x = width / 2;
		decoration.y = -10;
		frameDecoration = decoration;
	}

	/**
	 * A decoration painted on the node's bottom border.
	 */
	public void setBorderDecoration(Decoration decoration) {
		decoration.owner = this;
		// Local (width/2, height) centres it on the bottom edge, again fixed at the size of the
		// moment.
		decoration.x = width / 2;
		decoration.y = height;
		borderDecoration = decoration;
	}

	/**
	 * Chooses the label that getDecoration gives.
	 */
	public void setIndex(int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}

	public Decoration getDecoration() {
		// Null when index is past the label list, e.g. index 1 with only the label model.
		return getDecorationAt(index);
	}

	public Decoration getDecorationAt(int index) {
		return index < labels.size() ? labels.get(index) : null;
	}

	/**
	 * Moves the node so that its centre lies on the anchor.
	 */
	public void setPosition(Anchor port) {
		// The anchor's centre is in world coordinates because it adds its owner's corner, so an
		// anchor of another realizer places this node over it.
		setCenter(port.centerX(), port.centerY());
	}

	public void setLayer(int layer) {
		this.layer = layer;
	}

	public int getLayer() {
		return layer;
	}

	/**
	 * Puts a port on this node at the port's local location.
	 */
	public void setPortPosition(Anchor port) {
		// Ownership is set before the duplicate check, so adding a present port again only resets
		// its owner; a previous owner's list is not changed.
		port.owner = this;
		if (!ports.contains(port))
			ports.add(port);
	}

	public Anchor getPort(int index) {
		// An index at or past the port count gives null, as in getDecorationAt; a negative index
		// reaches List.get and throws, so callers must pass one that is not negative.
		return index < ports.size() ? ports.get(index) : null;
	}

	/**
	 * The labels.
	 */
	public Iterator childIterator() {
		return labels.iterator();
	}

	protected void refresh() {
		// Repaints the whole view, not just this node's box.
		CanvasView canvas = getCanvas();
		if (canvas != null)
			canvas.repaint();
	}

	public void update() {
		refresh();
	}

	public double getWidth() {
		return width;
	}

	public double getHeight() {
		return height;
	}

	public void setLocation(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public void setHeight(double height) {
		this.height = height;
	}

	public void setWidth(double width) {
		this.width = width;
	}

	public double getCenterX() {
		// Example: x 100 with width 60 gives centre 130.
		return x + width / 2;
	}

	public double getCenterY() {
		return y + height / 2;
	}

	public void setCenter(double x, double y) {
		// Uses the current size, so set the size first when changing both: 60 by 40 centred on
		// (130, 70) gives corner (100, 50).
		setLocation(x - width / 2, y - height / 2);
	}

	public void setSize(double width, double height) {
		// Resizing keeps the top-left corner, so the centre shifts by half the change.
		this.width = width;
		this.height = height;
	}

	public void setCenterX(double x) {
		this.x = x - width / 2;
	}

	public void setCenterY(double y) {
		this.y = y - height / 2;
	}

	public void setLocationOffset(double dx, double dy) {
		// Only the corner changes; labels and ports move with it because their positions are
		// local.
		setLocation(x + dx, y + dy);
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public void setBounds(double x, double y, double width, double height) {
		setLocation(x, y);
		setSize(width, height);
	}

	public void setBoundsRect(Rectangle2D bounds) {
		setBounds(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight());
	}

	public void setX(double x) {
		this.x = x;
	}

	public void setY(double y) {
		this.y = y;
	}

	public void setSelected(boolean selected) {
		// The realizer must be bound to a node in a view, since the canvas is used directly here.
		getCanvas().setSelected(node, selected);
	}

	public boolean isSelected() {
		CanvasView canvas = getCanvas();
		// An unbound realizer reports unselected instead of reaching a view.
		return canvas != null && canvas.isNodeSelected(node);
	}

	public void setMode(byte mode) {
		this.mode = mode;
	}

	public byte getMode() {
		return mode;
	}

	/**
	 * Sets or clears the given mode bits.
	 */
	public void setMode(byte mode, boolean flag) {
		// Example: mode 0101 with setMode(0100, false) gives 0001; setMode(0010, true) then gives
		// 0011.
		this.mode = (byte) (flag ? this.mode | mode : this.mode & ~mode);
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public Rectangle2D.Double getBoundsRect() {
		// A new rectangle on each call, so callers may change it without affecting this realizer.
		return new Rectangle2D.Double(getX(), getY(), getWidth(), getHeight());
	}

	/**
	 * 1 inside the node, else 0.
	 */
	public byte containsPoint(double px, double py) {
		// Points on the edges count as inside, because isInside uses inclusive bounds.
		return (byte) (isInside(px, py) ? 1 : 0);
	}

	/**
	 * Whether the ray from (px, py) at the angle meets the frame within precision of the point.
	 */
	public boolean hitTestFrame(double px, double py, double angle, double precision, Point2D point) {
		Point2D hit = new Point2D.Double();
		// The && skips the distance check when there is no exit point; only then is hit left at
		// the origin.
		return intersectsFrame(px, py, angle, precision, hit) && hit.distance(point) <= precision;
	}

	/**
	 * Where the ray from (px, py), inside the node grown by precision, at the angle leaves the node's
	 * box; false for a point outside.
	 */
	public boolean intersectsFrame(double px, double py, double angle, double precision, Point2D result) {
		Rectangle2D box = getBoundsRect();
		// The box grown by precision on every side lets a point up to precision outside the frame
		// still be tested.
		if (!new Rectangle2D.Double(box.getX() - precision, box.getY() - precision,
				box.getWidth() + 2 * precision, box.getHeight() + 2 * precision).contains(px, py))
			return false;
		// Angle in radians as Math.cos and Math.sin take it; with y growing downward, a positive
		// angle turns toward larger y.
		double dx = Math.cos(angle);
		double dy = Math.sin(angle);
		// Ray distance to the vertical side it heads for; a zero component never reaches that
		// side, so MAX_VALUE keeps it out of the minimum.
		double tx = dx > 0 ? (box.getMaxX() - px) / dx : dx < 0 ? (box.getX() - px) / dx : Double.MAX_VALUE;
		double ty = dy > 0 ? (box.getMaxY() - py) / dy : dy < 0 ? (box.getY() - py) / dy : Double.MAX_VALUE;
		// The nearer side is where the ray leaves. Box (0, 0, 60, 40), point (30, 20), angle 0: tx
		// is 30, ty is MAX_VALUE, so the result is (60, 20).
		double t = Math.min(tx, ty);
		result.setLocation(px + dx * t, py + dy * t);
		return true;
	}

	/**
	 * Sets the bounds and the shape (RECT, ROUND_RECT or ELLIPSE).
	 */
	public void setRectStyle(Rectangle2D bounds, byte shape) {
		setBoundsRect(bounds);
		this.shape = shape;
	}

	/**
	 * Clips the node's body to the given world box; null paints it whole.
	 */
	public void setRectClip(Rectangle2D clip) {
		this.clip = clip;
	}

	public boolean containsRect(double x, double y, double width, double height) {
		// True only when the given box lies wholly inside the node's box, as Rectangle2D.contains
		// decides.
		return getBoundsRect().contains(x, y, width, height);
	}

	public boolean isInside(double px, double py) {
		// Inclusive on all four edges, unlike Rectangle2D.contains, which leaves out the right and
		// bottom edges.
		return px >= getX() && px <= getX() + getWidth() && py >= getY() && py <= getY() + getHeight();
	}

	public boolean intersectsRect(double x, double y, double width, double height) {
		return getBoundsRect().intersects(x, y, width, height);
	}

	/**
	 * The point of the ellipse inscribed in the box at the angle from the centre.
	 */
	public PointInfo getPointAt(double angle) {
		// Follows the inscribed ellipse, not the box: for 60 by 40 at angle pi/4 it gives about
		// (21.2, 14.1) from the centre, inside the box corner.
		return new PointInfo(getCenterX() + Math.cos(angle) * getWidth() / 2, getCenterY() + Math.sin(angle) * getHeight() / 2);
	}

	public Geometry getShape() {
		// Follows the shape code, while intersectsFrame always uses the box and getPointAt always
		// uses the inscribed ellipse.
		return new Geometry(outline(shape));
	}

	private Shape outline(byte shape) {
		if (shape == ELLIPSE)
			return new Ellipse2D.Double(getX(), getY(), getWidth(), getHeight());
		if (shape == ROUND_RECT)
			return new RoundRectangle2D.Double(getX(), getY(), getWidth(), getHeight(), 12, 12);
		return getBoundsRect();
	}

	protected void paintSelf(Graphics2D gfx) {
		// Fill before frame, so the frame is drawn on top of the fill.
		paintDecorated(gfx, shape);
		paintFramed(gfx, shape);
	}

	/**
	 * A dashed box around the node, the mark of a selected node.
	 */
	public void paintOutline(Graphics2D gfx) {
		gfx.setColor(CanvasView.SELECTION_COLOR);
		// Dashes 4 on and 3 off; the stroke is reset to the default afterwards, but the colour is
		// left at the selection colour.
		gfx.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, new float[] {4, 3}, 0));
		Rectangle2D box = getBoundsRect();
		// Drawn 3 outside the box on every side, so 60 by 40 gives a 66 by 46 outline.
		gfx.draw(new Rectangle2D.Double(box.getX() - 3, box.getY() - 3, box.getWidth() + 6, box.getHeight() + 6));
		gfx.setStroke(new BasicStroke());
	}

	/**
	 * Fills the node in the given shape.
	 */
	public void paintDecorated(Graphics2D gfx, byte shape) {
		// A null fill colour skips the fill, leaving the body unfilled.
		if (fillColor != null) {
			gfx.setColor(fillColor);
			gfx.fill(outline(shape));
		}
	}

	/**
	 * Draws the node's frame in the given shape.
	 */
	public void paintFramed(Graphics2D gfx, byte shape) {
		// A null line colour skips the frame.
		if (lineColor != null) {
			gfx.setColor(lineColor);
			gfx.draw(outline(shape));
		}
	}

	public void paintLabel(Graphics2D gfx) {
		// Labels first, then the frame decoration, then the border decoration, so each later one
		// is drawn over the earlier ones.
		for (Decoration label : labels)
			label.paint(gfx);
		if (frameDecoration != null)
			frameDecoration.paint(gfx);
		if (borderDecoration != null)
			borderDecoration.paint(gfx);
	}

	public void paintBackground(Graphics2D gfx) {
		// gfx.clip intersects with the clip already set, and the caller's clip is restored
		// afterwards so it does not carry into later painting.
		Shape oldClip = gfx.getClip();
		if (clip != null)
			gfx.clip(clip);
		paintSelf(gfx);
		gfx.setClip(oldClip);
	}

	public void paintForeground(Graphics2D gfx) {
		// Labels, ports and the outline are painted here rather than in paintBackground, so the
		// clip never cuts them.
		paintLabel(gfx);
		for (Anchor port : ports)
			port.paint(gfx);
		if (isSelected())
			paintOutline(gfx);
	}

	/**
	 * Writes this realizer's own state: bounds, colours, font, flags, labels and ports.
	 */
	public void writeChildren(ObjectOutputStream oos) throws IOException {
		// This order is the stream format; readChildren reads the same fields in the same order,
		// so a change to one needs the same change to the other.
		oos.writeDouble(x);
		oos.writeDouble(y);
		oos.writeDouble(width);
		oos.writeDouble(height);
		oos.writeObject(fillColor);
		oos.writeObject(lineColor);
		oos.writeObject(color);
		oos.writeObject(fontStyle);
		oos.writeBoolean(visible);
		oos.writeBoolean(enabled);
		oos.writeByte(zOrder);
		oos.writeByte(mode);
		oos.writeByte(shape);
		oos.writeInt(layer);
		oos.writeInt(labels.size());
		for (Decoration label : labels) {
			// Each label is written as its text and then local x and y; ports are just x and y.
			// node, index, clip and the two decorations are not written.
			oos.writeObject(label.getText());
			writeLocation(oos, label);
		}
		oos.writeInt(ports.size());
		for (Anchor port : ports)
			writeLocation(oos, port);
	}

	private static void writeLocation(ObjectOutputStream oos, Anchor anchor) throws IOException {
		oos.writeDouble(anchor.x);
		oos.writeDouble(anchor.y);
	}

	public void readChildren(ObjectInputStream ois) throws IOException, ClassNotFoundException {
		// Expects exactly what writeChildren wrote; a stream in another order yields wrong values
		// or a failing cast.
		x = ois.readDouble();
		y = ois.readDouble();
		width = ois.readDouble();
		height = ois.readDouble();
		fillColor = (Color) ois.readObject();
		lineColor = (Color) ois.readObject();
		color = (Color) ois.readObject();
		fontStyle = (FontStyle) ois.readObject();
		visible = ois.readBoolean();
		enabled = ois.readBoolean();
		zOrder = ois.readByte();
		mode = ois.readByte();
		shape = ois.readByte();
		layer = ois.readInt();
		// Existing labels and ports are replaced, not merged.
		labels.clear();
		// The count is read once into i and counted down, so a zero or negative count reads no
		// entries.
		for (int i = ois.readInt(); i > 0; i--) {
			Decoration label = new Decoration((String) ois.readObject());
			// Labels are added directly with their saved positions; setText would put a new first
			// label at the default spot instead.
			label.owner = this;
			label.x = ois.readDouble();
			label.y = ois.readDouble();
			labels.add(label);
		}
		ports.clear();
		for (int i = ois.readInt(); i > 0; i--)
			setPortPosition(new Anchor(ois.readDouble(), ois.readDouble()));
	}
}
