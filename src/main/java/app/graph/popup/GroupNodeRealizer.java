/*
 * A node realizer that keeps an ordered list of child realizers and lets one of them, the
 * delegate, stand in for the whole group. While a delegate is set, nearly every property,
 * geometry, hit-test and painting call is forwarded to it. With no delegate, the same calls fall
 * back to the inherited behavior. Copying deep-copies the children and makes the copy of the old
 * delegate the new delegate. Serialization writes each child as a mapped class name plus its own
 * state, and the delegate as an index into the list; reading rebuilds the children by reflection
 * and then restores the delegate through setDelegate, so the delegate must be an element of the
 * children list to survive a round trip.
 */
package app.graph.popup;

import app.graph.core.Node;
import app.graph.core.PointInfo;
import app.graph.io.ClassNameMapper;
import app.graph.io.VersionMismatchException;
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

// Holds a list of child realizers; while a delegate is set, all calls are forwarded to it.
public class GroupNodeRealizer extends AbstractNodeRealizer {
	/**
	 * Raw list of NodeRealizer elements, cast on every read. Order matters because the delegate is
	 * serialized as an index into it, and duplicates are allowed because ArrayList accepts them.
	 */
	private List children;
	/**
	 * Either null or a realizer other than this group; setDelegate enforces that rule. Every
	 * forwarding method tests this field, so it alone decides whether the group acts as itself or
	 * as a child.
	 */
	private NodeRealizer delegate;
	/**
	 * Starts with no children and no delegate, so every forwarded call uses the inherited behavior
	 * until a delegate is set.
	 */
	public GroupNodeRealizer() {
		children = new ArrayList();
		delegate = null;
	}
	/**
	 * The superclass constructor copies the base state. Children are copied only when the original
	 * is also a group; any other realizer yields an empty list and no delegate.
	 */
	public GroupNodeRealizer(NodeRealizer original) {
		super(original);
		children = new ArrayList();
		if (original instanceof GroupNodeRealizer) {
			GroupNodeRealizer group = (GroupNodeRealizer) original;
			for (int i = 0; i < group.getChildCount(); i++) {
				NodeRealizer child = group.getChild(i);
				NodeRealizer childCopy = child.copy();
				this.children.add(childCopy);
				// The delegate is matched by identity, so its copy becomes the new delegate.
				// Example: children [A, B] with delegate B give [A', B'] with delegate B'. If the
				// same child object appears twice, both copies match, and the later copy wins.
				if (child == group.getDelegate())
					this.setDelegate(childCopy);
			}
		}
	}
	/**
	 * Same copy loop as the copy constructor. It appends to the current list rather than replacing
	 * it, so calling it on a group that already has children keeps them in front.
	 */
	private void copyChildrenFrom(GroupNodeRealizer original) {
		for (int i = 0; i < original.getChildCount(); i++) {
			NodeRealizer child = original.getChild(i);
			NodeRealizer childCopy = child.copy();
			this.children.add(childCopy);
			if (child == original.getDelegate())
				this.setDelegate(childCopy);
		}
	}
	/**
	 * The copy constructor does the work, so a group original has its children deep-copied through
	 * each child's copy().
	 */
	public NodeRealizer createCopy(NodeRealizer original) {
		return new GroupNodeRealizer(original);
	}
	/**
	 * Appends without touching the delegate; adding a child never makes it the delegate.
	 */
	public void addChild(NodeRealizer child) {
		children.add(child);
	}
	/**
	 * Removes the first equal element only. The delegate field is not cleared, so if the removed
	 * child was the delegate, calls are still forwarded to it.
	 */
	public void removeChild(NodeRealizer child) {
		children.remove(child);
	}
	public int getChildCount() {
		return children.size();
	}
	/**
	 * pos must lie in 0..getChildCount()-1; otherwise the list throws IndexOutOfBoundsException.
	 */
	public NodeRealizer getChild(int pos) {
		return (NodeRealizer)children.get(pos);
	}
	/**
	 * Replaces the slot only. If the old occupant was the delegate, the delegate still points to
	 * that old object.
	 */
	public void setChild(int pos, NodeRealizer child) {
		children.set(pos, child);
	}
	public NodeRealizer getDelegate() {
		return this.delegate;
	}
	/**
	 * Passing null or this group clears the delegate, so a group can never forward to itself.
	 * Example: setDelegate(this) leaves delegate null.
	 */
	public void setDelegate(NodeRealizer delegate) {
		NodeRealizer oldDelegate = this.delegate;
		if (delegate != this && delegate != null) {
			this.delegate = delegate;
		} else {
			this.delegate = null;
		}
		Node node = getNode();
		// Runs before the early returns, so the current node is pushed to the base state and to
		// the delegate even when the delegate did not change or no node is attached.
		this.applyState(node);
		if (node == null) return;
		// Compares by identity; setting the same delegate again skips canvas registration.
		if (this.delegate == oldDelegate) return;
		CanvasView canvas = getCanvas();
		if (canvas == null) return;
		// Reached only when a node exists, the delegate actually changed and a canvas is
		// available. This group is passed as both of the last two arguments.
		canvas.register(node, "realizer", this, this);
	}
	/**
	 * Binds the base state first, then gives the same node to the delegate. Other children are not
	 * bound here.
	 */
	void applyState(Node node) {
		super.applyState(node);
		NodeRealizer realizer = delegate;
		if (realizer != null) {
			delegate.applyState(node);
		}
	}
	/**
	 * Setters in this forwarding pattern write only to the delegate and leave the group's
	 * inherited values untouched. Clearing the delegate later therefore reveals whatever the group
	 * held before delegation.
	 */
	public void setFillColor(Color fillColor) {
		NodeRealizer realizer = delegate;
		if (realizer != null) {
			delegate.setFillColor(fillColor);
			return;
		}
		super.setFillColor(fillColor);
	}
	public Color getFillColor() {
		NodeRealizer realizer = delegate;
		if (realizer != null) {
			return delegate.getFillColor();
		}
		return super.getFillColor();
	}
	public void setLineColor(Color lineColor) {
		NodeRealizer realizer = delegate;
		if (realizer != null) {
			delegate.setLineColor(lineColor);
			return;
		}
		super.setLineColor(lineColor);
	}
	public Color getLineColor() {
		NodeRealizer realizer = delegate;
		if (realizer != null) {
			return delegate.getLineColor();
		}
		return super.getLineColor();
	}
	public void setColor(Color color) {
		NodeRealizer realizer = delegate;
		if (realizer != null) {
			delegate.setColor(color);
			return;
		}
		super.setColor(color);
	}
	public Color getColor() {
		NodeRealizer realizer = delegate;
		if (realizer != null) {
			return delegate.getColor();
		}
		return super.getColor();
	}
	public void setFontStyle(FontStyle fontStyle) {
		NodeRealizer realizer = delegate;
		if (realizer != null) {
			delegate.setFontStyle(fontStyle);
			return;
		}
		super.setFontStyle(fontStyle);
	}
	public FontStyle getFontStyle() {
		NodeRealizer realizer = delegate;
		if (realizer != null) {
			return delegate.getFontStyle();
		}
		return super.getFontStyle();
	}
	public void setVisible(boolean visible) {
		NodeRealizer realizer = delegate;
		if (realizer != null) {
			delegate.setVisible(visible);
			return;
		}
		super.setVisible(visible);
	}
	public boolean isVisible() {
		NodeRealizer realizer = delegate;
		if (realizer != null) {
			return delegate.isVisible();
		}
		return super.isVisible();
	}
	/**
	 * Unlike the other members, this forwards only when the delegate is an AbstractNodeRealizer. A
	 * delegate of another NodeRealizer type falls back to the group's own z-order, as does a null
	 * delegate.
	 */
	public void setZOrder(byte zOrder) {
		if (delegate instanceof AbstractNodeRealizer) {
			((AbstractNodeRealizer)delegate).setZOrder(zOrder);
			return;
		}
		super.setZOrder(zOrder);
	}
	/**
	 * Uses the same instanceof test as setZOrder, so reads and writes always go to the same place.
	 */
	public byte getZOrder() {
		if (delegate instanceof AbstractNodeRealizer) {
			return ((AbstractNodeRealizer)delegate).getZOrder();
		}
		return super.getZOrder();
	}
	public void setText(String text) {
		NodeRealizer realizer = delegate;
		if (realizer != null) {
			delegate.setText(text);
			return;
		}
		super.setText(text);
	}
	public String getText() {
		NodeRealizer realizer = delegate;
		if (realizer != null) {
			return delegate.getText();
		}
		return super.getText();
	}
	public Decoration getLabelModel() {
		NodeRealizer realizer = delegate;
		if (realizer != null) {
			return delegate.getLabelModel();
		}
		return super.getLabelModel();
	}
	public void setLabelModel(Decoration labelModel) {
		NodeRealizer realizer = delegate;
		if (realizer != null) {
			delegate.setLabelModel(labelModel);
			return;
		}
		super.setLabelModel(labelModel);
	}
	public void setFrameDecoration(Decoration decoration) {
		NodeRealizer realizer = delegate;
		if (realizer != null) {
			delegate.setFrameDecoration(decoration);
			return;
		}
		super.setFrameDecoration(decoration);
	}
	public void setBorderDecoration(Decoration decoration) {
		NodeRealizer realizer = delegate;
		if (realizer != null) {
			delegate.setBorderDecoration(decoration);
			return;
		}
		super.setBorderDecoration(decoration);
	}
	public void setIndex(int index) {
		NodeRealizer realizer = delegate;
		if (realizer != null) {
			delegate.setIndex(index);
			return;
		}
		super.setIndex(index);
	}
	public Decoration getDecoration() {
		NodeRealizer realizer = delegate;
		if (realizer != null) {
			return delegate.getDecoration();
		}
		return super.getDecoration();
	}
	public Decoration getDecorationAt(int index) {
		NodeRealizer realizer = delegate;
		if (realizer != null) {
			return delegate.getDecorationAt(index);
		}
		return super.getDecorationAt(index);
	}
	public int getIndex() {
		NodeRealizer realizer = delegate;
		if (realizer != null) {
			return delegate.getIndex();
		}
		return super.getIndex();
	}
	public void setPosition(Anchor port) {
		NodeRealizer realizer = delegate;
		if (realizer != null) {
			delegate.setPosition(port);
			return;
		}
		super.setPosition(port);
	}
	public void setLayer(int layer) {
		NodeRealizer realizer = delegate;
		if (realizer != null) {
			delegate.setLayer(layer);
			return;
		}
		super.setLayer(layer);
	}
	public void setPortPosition(Anchor port) {
		NodeRealizer realizer = delegate;
		if (realizer != null) {
			delegate.setPortPosition(port);
			return;
		}
		super.setPortPosition(port);
	}
	public Anchor getPort(int index) {
		NodeRealizer realizer = delegate;
		if (realizer != null) {
			return delegate.getPort(index);
		}
		return super.getPort(index);
	}
	public int getLayer() {
		NodeRealizer realizer = delegate;
		if (realizer != null) {
			return delegate.getLayer();
		}
		return super.getLayer();
	}
	/**
	 * Forwards to the delegate's iterator, so with a delegate set this does not walk this group's
	 * own children list.
	 */
	public Iterator childIterator() {
		NodeRealizer realizer = delegate;
		if (realizer != null) {
			return delegate.childIterator();
		}
		return super.childIterator();
	}
	/**
	 * Only the delegate is refreshed when one is set; the other children are not refreshed by this
	 * method.
	 */
	protected void refresh() {
		NodeRealizer realizer = delegate;
		if (realizer != null) {
			delegate.refresh();
			return;
		}
		super.refresh();
	}
	/**
	 * Package-private anchor lookup, forwarded so anchors resolve against the delegate's own
	 * anchors.
	 */
	Anchor lookupAnchor(Object anchorObj) {
		NodeRealizer realizer = delegate;
		if (realizer != null) {
			return delegate.lookupAnchor(anchorObj);
		}
		return super.lookupAnchor(anchorObj);
	}
	Object resolveValue(Anchor anchor) {
		NodeRealizer realizer = delegate;
		if (realizer != null) {
			return delegate.resolveValue(anchor);
		}
		return super.resolveValue(anchor);
	}
	/**
	 * Size and position getters report the delegate's geometry, so the group's bounds are the
	 * delegate's bounds while one is set.
	 */
	public double getWidth() {
		NodeRealizer realizer = delegate;
		if (realizer != null) {
			return delegate.getWidth();
		}
		return super.getWidth();
	}
	public double getHeight() {
		NodeRealizer realizer = delegate;
		if (realizer != null) {
			return delegate.getHeight();
		}
		return super.getHeight();
	}
	/**
	 * Moves only the delegate; the other children keep their positions.
	 */
	public void setLocation(double x, double y) {
		NodeRealizer realizer = delegate;
		if (realizer != null) {
			delegate.setLocation(x, y);
			return;
		}
		super.setLocation(x, y);
	}
	public void setHeight(double height) {
		NodeRealizer realizer = delegate;
		if (realizer != null) {
			delegate.setHeight(height);
			return;
		}
		super.setHeight(height);
	}
	public void setWidth(double width) {
		NodeRealizer realizer = delegate;
		if (realizer != null) {
			delegate.setWidth(width);
			return;
		}
		super.setWidth(width);
	}
	public double getCenterX() {
		NodeRealizer realizer = delegate;
		if (realizer != null) {
			return delegate.getCenterX();
		}
		return super.getCenterX();
	}
	public double getCenterY() {
		NodeRealizer realizer = delegate;
		if (realizer != null) {
			return delegate.getCenterY();
		}
		return super.getCenterY();
	}
	public void setCenter(double x, double y) {
		NodeRealizer realizer = delegate;
		if (realizer != null) {
			delegate.setCenter(x, y);
			return;
		}
		super.setCenter(x, y);
	}
	public void setSize(double width, double height) {
		NodeRealizer realizer = delegate;
		if (realizer != null) {
			delegate.setSize(width, height);
			return;
		}
		super.setSize(width, height);
	}
	public void setCenterX(double x) {
		NodeRealizer realizer = delegate;
		if (realizer != null) {
			delegate.setCenterX(x);
			return;
		}
		super.setCenterX(x);
	}
	public void setCenterY(double y) {
		NodeRealizer realizer = delegate;
		if (realizer != null) {
			delegate.setCenterY(y);
			return;
		}
		super.setCenterY(y);
	}
	public void setLocationOffset(double dx, double dy) {
		NodeRealizer realizer = delegate;
		if (realizer != null) {
			delegate.setLocationOffset(dx, dy);
			return;
		}
		super.setLocationOffset(dx, dy);
	}
	public double getX() {
		NodeRealizer realizer = delegate;
		if (realizer != null) {
			return delegate.getX();
		}
		return super.getX();
	}
	public double getY() {
		NodeRealizer realizer = delegate;
		if (realizer != null) {
			return delegate.getY();
		}
		return super.getY();
	}
	public void setBounds(double x, double y, double width, double height) {
		NodeRealizer realizer = delegate;
		if (realizer != null) {
			delegate.setBounds(x, y, width, height);
			return;
		}
		super.setBounds(x, y, width, height);
	}
	public void setBoundsRect(Rectangle2D bounds) {
		NodeRealizer realizer = delegate;
		if (realizer != null) {
			delegate.setBoundsRect(bounds);
			return;
		}
		super.setBoundsRect(bounds);
	}
	public void setX(double x) {
		NodeRealizer realizer = delegate;
		if (realizer != null) {
			delegate.setX(x);
			return;
		}
		super.setX(x);
	}
	public void setY(double y) {
		NodeRealizer realizer = delegate;
		if (realizer != null) {
			delegate.setY(y);
			return;
		}
		super.setY(y);
	}
	/**
	 * Selection state lives on the delegate, so switching delegates can change isSelected()
	 * without any call to setSelected.
	 */
	public void setSelected(boolean selected) {
		NodeRealizer realizer = delegate;
		if (realizer != null) {
			delegate.setSelected(selected);
			return;
		}
		super.setSelected(selected);
	}
	public boolean isSelected() {
		NodeRealizer realizer = delegate;
		if (realizer != null) {
			return delegate.isSelected();
		}
		return super.isSelected();
	}
	public void setMode(byte mode) {
		NodeRealizer realizer = delegate;
		if (realizer != null) {
			delegate.setMode(mode);
			return;
		}
		super.setMode(mode);
	}
	public byte getMode() {
		NodeRealizer realizer = delegate;
		if (realizer != null) {
			return delegate.getMode();
		}
		return super.getMode();
	}
	public void setMode(byte mode, boolean flag) {
		NodeRealizer realizer = delegate;
		if (realizer != null) {
			delegate.setMode(mode, flag);
			return;
		}
		super.setMode(mode, flag);
	}
	public void setEnabled(boolean enabled) {
		NodeRealizer realizer = delegate;
		if (realizer != null) {
			delegate.setEnabled(enabled);
			return;
		}
		super.setEnabled(enabled);
	}
	public boolean isEnabled() {
		NodeRealizer realizer = delegate;
		if (realizer != null) {
			return delegate.isEnabled();
		}
		return super.isEnabled();
	}
	public Rectangle2D.Double getBoundsRect() {
		NodeRealizer realizer = delegate;
		if (realizer != null) {
			return delegate.getBoundsRect();
		}
		return super.getBoundsRect();
	}
	/**
	 * The byte result comes straight from the delegate, or from the inherited test when there is
	 * none.
	 */
	public byte containsPoint(double px, double py) {
		NodeRealizer realizer = delegate;
		if (realizer != null) {
			return delegate.containsPoint(px, py);
		}
		return super.containsPoint(px, py);
	}
	/**
	 * The caller's Point2D is handed on unchanged, so whichever realizer answers is the one that
	 * fills it.
	 */
	public boolean hitTestFrame(double px, double py, double angle, double precision, Point2D point) {
		NodeRealizer realizer = delegate;
		if (realizer != null) {
			return delegate.hitTestFrame(px, py, angle, precision, point);
		}
		return super.hitTestFrame(px, py, angle, precision, point);
	}
	public boolean intersectsFrame(double px, double py, double angle, double precision, Point2D result) {
		NodeRealizer realizer = delegate;
		if (realizer != null) {
			return delegate.intersectsFrame(px, py, angle, precision, result);
		}
		return super.intersectsFrame(px, py, angle, precision, result);
	}
	public void setRectStyle(Rectangle2D bounds, byte shape) {
		NodeRealizer realizer = delegate;
		if (realizer != null) {
			delegate.setRectStyle(bounds, shape);
			return;
		}
		super.setRectStyle(bounds, shape);
	}
	public void setRectClip(Rectangle2D bounds) {
		NodeRealizer realizer = delegate;
		if (realizer != null) {
			delegate.setRectClip(bounds);
			return;
		}
		super.setRectClip(bounds);
	}
	public boolean containsRect(double x, double y, double width, double height) {
		NodeRealizer realizer = delegate;
		if (realizer != null) {
			return delegate.containsRect(x, y, width, height);
		}
		return super.containsRect(x, y, width, height);
	}
	public boolean isInside(double px, double py) {
		NodeRealizer realizer = delegate;
		if (realizer != null) {
			return delegate.isInside(px, py);
		}
		return super.isInside(px, py);
	}
	public boolean intersectsRect(double x, double y, double width, double height) {
		NodeRealizer realizer = delegate;
		if (realizer != null) {
			return delegate.intersectsRect(x, y, width, height);
		}
		return super.intersectsRect(x, y, width, height);
	}
	public PointInfo getPointAt(double angle) {
		NodeRealizer realizer = delegate;
		if (realizer != null) {
			return delegate.getPointAt(angle);
		}
		return super.getPointAt(angle);
	}
	/**
	 * Unlike the other members, this returns null instead of the inherited value when no delegate
	 * is set.
	 */
	public Geometry getShape() {
		NodeRealizer realizer = this.getDelegate();
		if (realizer != null) {
			return realizer.getShape();
		}
		return null;
	}
	/**
	 * Paints only the delegate; the other children are not drawn by this method.
	 */
	protected void paintSelf(Graphics2D gfx) {
		NodeRealizer realizer = delegate;
		if (realizer != null) {
			delegate.paintSelf(gfx);
			return;
		}
		super.paintSelf(gfx);
	}
	public void paintOutline(Graphics2D gfx) {
		NodeRealizer realizer = delegate;
		if (realizer != null) {
			delegate.paintOutline(gfx);
			return;
		}
		super.paintOutline(gfx);
	}
	public void paintDecorated(Graphics2D gfx, byte which) {
		NodeRealizer realizer = delegate;
		if (realizer != null) {
			delegate.paintDecorated(gfx, which);
			return;
		}
		super.paintDecorated(gfx, which);
	}
	public void paintFramed(Graphics2D gfx, byte which) {
		NodeRealizer realizer = delegate;
		if (realizer != null) {
			delegate.paintFramed(gfx, which);
			return;
		}
		super.paintFramed(gfx, which);
	}
	public void paintLabel(Graphics2D gfx) {
		NodeRealizer realizer = delegate;
		if (realizer != null) {
			delegate.paintLabel(gfx);
			return;
		}
		super.paintLabel(gfx);
	}
	public void paintBackground(Graphics2D gfx) {
		NodeRealizer realizer = delegate;
		if (realizer != null) {
			delegate.paintBackground(gfx);
			return;
		}
		super.paintBackground(gfx);
	}
	public void paintForeground(Graphics2D gfx) {
		NodeRealizer realizer = delegate;
		if (realizer != null) {
			delegate.paintForeground(gfx);
			return;
		}
		super.paintForeground(gfx);
	}
	/**
	 * Updates either the delegate or the inherited state, never both.
	 */
	public void update() {
		NodeRealizer realizer = delegate;
		if (realizer != null) {
			delegate.update();
			return;
		}
		super.update();
	}
	// Format: version byte, base state, child count, per child its class name and state, then the delegate's index (-1 for none).
	public void writeChildren(ObjectOutputStream oos) throws IOException {
		// Version 0 comes first; readChildren rejects any other value before reading anything
		// else.
		oos.writeByte(0);
		super.writeChildren(oos);
		oos.writeInt(children.size());
		int position = -1;
		for (int i = 0; i < children.size(); i++) {
			NodeRealizer child = (NodeRealizer)children.get(i);
			// The class name goes through ClassNameMapper.encode, and the reader reverses it with
			// decode before loading the class.
			oos.writeObject(ClassNameMapper.encode(child.getClass().getName()));
			// Each child's state follows its name immediately, so each child must read back
			// exactly what it wrote, or every later child is misread.
			child.writeChildren(oos);
			// The match is by identity. If the delegate appears twice, the last index wins. If it
			// is not in the list at all, -1 is written and it is lost on reading.
			if (child == delegate)
				position = i;
		}
		oos.writeInt(position);
	}
	public void readChildren(ObjectInputStream ois) throws IOException, ClassNotFoundException {
		// Must be the first value read, matching the writer's order; a mismatch throws
		// VersionMismatchException with the expected 0 and the found value.
		byte version = ois.readByte();
		if (version != 0) {
			throw new VersionMismatchException((byte)0, version);
		}
		super.readChildren(ois);
		int childCount = ois.readInt();
		for (int i = 0; i < childCount; ++i) {
			String className = (String)ois.readObject();
			try {
				// Loads without running static initializers, using this class's loader. The
				// assignability check comes before instantiation, so a name that is not a
				// NodeRealizer fails with IOException and is never constructed.
				Class realizerClass = Class.forName(ClassNameMapper.decode(className), false, GroupNodeRealizer.class.getClassLoader());
				if (!NodeRealizer.class.isAssignableFrom(realizerClass)) {
					throw new IOException("Not a node realizer class: " + className);
				}
				// Needs an accessible no-argument constructor. InstantiationException and
				// IllegalAccessException are rethrown below as IOException carrying only the
				// message.
				NodeRealizer realizer = (NodeRealizer)realizerClass.newInstance();
				// The child is bound to this group's node only while it reads its state, then
				// unbound with applyState(null). Stored children are therefore not bound; only the
				// delegate is bound later, through setDelegate.
				realizer.applyState(getNode());
				realizer.readChildren(ois);
				realizer.applyState(null);
				// Appends to the existing list. The delegate index is counted from the start of
				// the whole list, so it matches the written layout only when the list was empty
				// before reading.
				addChild(realizer);
			} catch (InstantiationException e) {
				throw new IOException(e.getMessage());
			} catch (IllegalAccessException e) {
				throw new IOException(e.getMessage());
			}
		}
		int position = ois.readInt();
		// A negative index means no delegate. An index at or past the child count makes getChild
		// throw IndexOutOfBoundsException. Going through setDelegate also binds the node and
		// registers with the canvas as usual.
		this.setDelegate(position < 0 ? null : getChild(position));
	}
	/**
	 * Public and static, so this is a single value shared by every GroupNodeRealizer rather than
	 * one per group.
	 */
	public static int counter = 0;
}
