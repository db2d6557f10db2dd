package app.graph.popup;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * The base of a view's mouse editors. It keeps the view, the last event and the last hit, and hands
 * left-button presses, drags and releases on to the mouse...Left hooks in world coordinates. The view
 * shows the world unscaled from its origin, so a view pixel is a world unit.
 */
public abstract class EditorBase implements MouseListener, MouseMotionListener {
	// the event that opened the last popup
	protected MouseEvent popupEvent;
	// the last event handed on to a hook
	protected MouseEvent lastEvent;
	// where editor components are placed
	protected CanvasView placer;
	// what is repainted while editing
	protected CanvasView drawingArea;
	private HitInfo lastHit;
	private boolean editing;

	public EditorBase() {
	}

	public EditorBase(EditorContext context) {
		if (context != null)
			context.addEditor(this);
	}

	void attach(CanvasView view) {
		placer = view;
		drawingArea = view;
	}

	public CanvasView getView() {
		return placer;
	}

	public CanvasView getCanvas() {
		return placer;
	}

	protected CanvasView getNodeLayout() {
		return placer;
	}

	protected double translateX(int x) {
		return x;
	}

	protected double translateY(int y) {
		return y;
	}

	/**
	 * The world x of a popup's mouse position.
	 */
	protected double prepareX(int x) {
		return translateX(x);
	}

	protected double prepareY(int y) {
		return translateY(y);
	}

	/**
	 * All items at the point, within 6 units for bends, ports and edges.
	 */
	protected HitInfo findHit(double x, double y) {
		HitInfo hit = getHits(x, y, 6, false);
		rememberHit(hit);
		return hit;
	}

	protected HitInfo hitTest(MouseEvent e) {
		return findHit(translateX(e.getX()), translateY(e.getY()));
	}

	/**
	 * The items at a world point within the radius; with portsOnly, the ports alone.
	 */
	protected MouseHitResult getHits(double x, double y, int radius, boolean portsOnly) {
		return new MouseHitResult(getView(), x, y, radius, portsOnly);
	}

	protected void rememberHit(HitInfo hit) {
		lastHit = hit;
	}

	public void resetState() {
		popupEvent = null;
		lastHit = null;
		drawingArea.repaint();
	}

	/**
	 * Ends the current gesture.
	 */
	protected void finish() {
		setEditing(false);
		resetState();
	}

	protected void setEditing(boolean editing) {
		this.editing = editing;
	}

	protected boolean isEditing() {
		return editing;
	}

	protected void onEditingEnded() {
		finish();
	}

	/**
	 * Readies a delegate for this editor's view (null: the placer) and target component (null: set later).
	 */
	protected void initMouseDelegate(MouseDelegate delegate, CanvasView view, JComponent target, AffineTransform transform) {
		delegate.view = view == null ? placer : view;
		delegate.setTarget(target, transform);
	}

	public void mousePressed(MouseEvent e) {
		if (leftButton(e))
			mousePressedLeft(translateX(e.getX()), translateY(e.getY()));
	}

	public void mouseDragged(MouseEvent e) {
		if (leftButton(e))
			mouseDraggedLeft(translateX(e.getX()), translateY(e.getY()));
	}

	public void mouseReleased(MouseEvent e) {
		if (leftButton(e))
			mouseReleasedLeft(translateX(e.getX()), translateY(e.getY()));
	}

	public void mouseClicked(MouseEvent e) {
		lastEvent = e;
	}

	public void mouseMoved(MouseEvent e) {
		lastEvent = e;
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	private boolean leftButton(MouseEvent e) {
		lastEvent = e;
		return SwingUtilities.isLeftMouseButton(e);
	}

	public void mousePressedLeft(double x, double y) {
	}

	public void mouseDraggedLeft(double x, double y) {
	}

	public void mouseReleasedLeft(double x, double y) {
	}
}
