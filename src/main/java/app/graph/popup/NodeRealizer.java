/*
 * Base for node realizers. Each node's appearance, geometry, labels and ports live behind abstract
 * accessors, and the concrete methods here build counts, lists and the painting order from a few
 * of them. Labels are counted through childIterator and fetched by getDecorationAt. Ports are
 * fetched by index from getPort until it returns null. Painting runs background, then foreground.
 * Subclasses must keep these accessors consistent with each other.
 */
package app.graph.popup;

import app.graph.core.Node;
import app.graph.core.PointInfo;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Paints a node and answers for its geometry, labels (decorations) and ports (anchors). The view and the
 * editors reach labels and ports only through getDecorationAt, childIterator and getPort, so a realizer
 * that hands those on to another (GroupNodeRealizer) shows that one's labels and ports.
 */
public abstract class NodeRealizer {
	/**
	 * One mapper instance is shared by every realizer of every subclass, so any state it holds is
	 * seen by all nodes.
	 */
	private static final CoordinateMapper MAPPER = new CoordinateMapper();

	public NodeRealizer copy() {
		// Copying is left to the subclass, which receives this realizer as the original to copy
		// from.
		return createCopy(this);
	}

	public CoordinateMapper getMapper() {
		return MAPPER;
	}

	public void paint(Graphics2D gfx) {
		// An invisible node paints nothing at all. Foreground is painted after background so it
		// lands on top.
		if (isVisible()) {
			paintBackground(gfx);
			paintForeground(gfx);
		}
	}

	public boolean intersectsBox(double x, double y, double width, double height) {
		// Delegates to intersectsRect, so subclasses change box tests there.
		return intersectsRect(x, y, width, height);
	}

	public int labelCount() {
		int count = 0;
		// Counts by walking the iterator to its end, and every call walks it again.
		for (Iterator i = childIterator(); i.hasNext(); i.next())
			count++;
		return count;
	}

	public Decoration getLabel(int index) {
		// Meant for indexes from zero to labelCount minus one; what happens outside that range is
		// up to getDecorationAt.
		return getDecorationAt(index);
	}

	public int anchorCount() {
		int count = 0;
		// The first null ends the count. With ports at 0 and 1 and null at 2 the result is 2; a
		// null at 1 would give 1 even if index 2 held a port.
		while (getPort(count) != null)
			count++;
		return count;
	}

	public Iterator anchors() {
		List<Anchor> ports = new ArrayList<>();
		// Each index is asked twice, once for the null test and once to add. The returned iterator
		// runs over a fresh list, so removing through it leaves the realizer unchanged.
		for (int i = 0; getPort(i) != null; i++)
			ports.add(getPort(i));
		return ports.iterator();
	}

	/**
	 * Builds a new realizer of the subclass's kind from the given one.
	 */
	public abstract NodeRealizer createCopy(NodeRealizer original);
	public abstract Node getNode();
	public abstract CanvasView getCanvas();
	abstract void applyState(Node node);
	abstract Anchor lookupAnchor(Object anchorObj);
	abstract Object resolveValue(Anchor anchor);
	public abstract void setFillColor(Color fillColor);
	public abstract Color getFillColor();
	public abstract void setLineColor(Color lineColor);
	public abstract Color getLineColor();
	public abstract void setColor(Color color);
	public abstract Color getColor();
	public abstract void setFontStyle(FontStyle fontStyle);
	public abstract FontStyle getFontStyle();
	public abstract void setVisible(boolean visible);
	public abstract boolean isVisible();
	public abstract void setText(String text);
	public abstract String getText();
	public abstract Decoration getLabelModel();
	public abstract void setLabelModel(Decoration labelModel);
	public abstract void setFrameDecoration(Decoration decoration);
	public abstract void setBorderDecoration(Decoration decoration);
	public abstract void setIndex(int index);
	public abstract Decoration getDecoration();
	public abstract Decoration getDecorationAt(int index);
	public abstract int getIndex();
	public abstract void setPosition(Anchor port);
	public abstract void setLayer(int layer);
	public abstract void setPortPosition(Anchor port);
	/**
	 * Must return null for every index past the last port, because anchorCount and anchors stop
	 * only on null.
	 */
	public abstract Anchor getPort(int index);
	public abstract int getLayer();
	/**
	 * Must yield exactly one element per label, because labelCount is this iterator's length.
	 */
	public abstract Iterator childIterator();
	protected abstract void refresh();
	public abstract double getWidth();
	public abstract double getHeight();
	public abstract void setLocation(double x, double y);
	public abstract void setHeight(double height);
	public abstract void setWidth(double width);
	public abstract double getCenterX();
	public abstract double getCenterY();
	public abstract void setCenter(double x, double y);
	public abstract void setSize(double width, double height);
	public abstract void setCenterX(double x);
	public abstract void setCenterY(double y);
	public abstract void setLocationOffset(double dx, double dy);
	public abstract double getX();
	public abstract double getY();
	public abstract void setBounds(double x, double y, double width, double height);
	public abstract void setBoundsRect(Rectangle2D bounds);
	public abstract void setX(double x);
	public abstract void setY(double y);
	public abstract void setSelected(boolean selected);
	public abstract boolean isSelected();
	public abstract void setMode(byte mode);
	public abstract byte getMode();
	public abstract void setMode(byte mode, boolean flag);
	public abstract void setEnabled(boolean enabled);
	public abstract boolean isEnabled();
	public abstract Rectangle2D.Double getBoundsRect();
	public abstract byte containsPoint(double px, double py);
	public abstract boolean hitTestFrame(double px, double py, double angle, double precision, Point2D point);
	public abstract boolean intersectsFrame(double px, double py, double angle, double precision, Point2D result);
	public abstract void setRectStyle(Rectangle2D bounds, byte shape);
	public abstract void setRectClip(Rectangle2D clip);
	public abstract boolean containsRect(double x, double y, double width, double height);
	/**
	 * The mouse hit test uses this to pick the node under the point.
	 */
	public abstract boolean isInside(double px, double py);
	public abstract boolean intersectsRect(double x, double y, double width, double height);
	public abstract PointInfo getPointAt(double angle);
	public abstract Geometry getShape();
	protected abstract void paintSelf(Graphics2D gfx);
	public abstract void paintOutline(Graphics2D gfx);
	public abstract void paintDecorated(Graphics2D gfx, byte shape);
	public abstract void paintFramed(Graphics2D gfx, byte shape);
	public abstract void paintLabel(Graphics2D gfx);
	public abstract void paintBackground(Graphics2D gfx);
	public abstract void paintForeground(Graphics2D gfx);
	public abstract void update();
	public abstract void writeChildren(ObjectOutputStream oos) throws IOException;
	public abstract void readChildren(ObjectInputStream ois) throws IOException, ClassNotFoundException;
}
