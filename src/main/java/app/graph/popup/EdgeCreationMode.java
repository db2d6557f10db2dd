/*
 * An editor mode that lets the user press on an anchor, drag it and release it, moving its
 * location and the attached edge endpoints as the pointer moves. A press hit-tests the point; a
 * miss finishes the mode at once, and a hit enters editing, creates a fresh DragHelper and stores
 * the anchor as the target. The first drag opens a canvas edit and primes the helper, and every
 * drag and the release map the point, relocate the anchor, move the endpoints and refresh the
 * helper. Release, also reached through abort, closes the edit, releases the helper, clears all
 * state and finishes.
 */
package app.graph.popup;

import app.graph.base.Edge;
import app.graph.base.Node;
import app.graph.base.NodeSet;
import app.graph.base.ViewLayers;
import app.graph.geom.Point2D;

import java.awt.Cursor;

public class EdgeCreationMode extends EditorBase
{
	public static int counter = 0;
	//the anchor that is being moved
	protected Anchor target;
	/**
	 * Set by the first drag after a press, so that release calls endEdit only when beginEdit
	 * actually ran.
	 */
	private boolean dragging;
	/**
	 * Created on each successful press and dropped on release; moveTargetTo dereferences it, so
	 * updates need a press first.
	 */
	private DragHelper creationHelper;
	public EdgeCreationMode()
	{
		this(null);
	}

	public EdgeCreationMode(EditorContext ctx)
	{
		super(ctx);
	}

	//checks whether the given edge may be adjusted while the anchor moves
	protected boolean canCreateEdge(Edge edge)
	{
		return EditPolicy.canEdit(edge, getCanvas());
	}

	public void mousePressedLeft(double x, double y)
	{
		dragging = false;
		// The hit is also recorded through rememberHit before the anchor is taken from it.
		Anchor anchor = hitTest(x, y);
		if (anchor == null)
		{
			finish();
			return;
		}
		else
		{
			setEditing(true);
			creationHelper = new DragHelper();
			this.target = anchor;
		}
		onPress(anchor);
	}

	public void mouseDraggedLeft(double x, double y)
	{
		// Drags that follow a missed press, or a finished release, are ignored.
		if (target == null)
			return;
		//the first drag event prepares the canvas and the helper
		if (!dragging)
		{
			dragging = true;
			CanvasView canvas = getCanvas();
			canvas.beginEdit();

			Node node = getNodeOf(target);
			// The helper is primed only when the anchor's node lives on the active canvas;
			// otherwise the anchor still moves, but no begin call is made.
			if (node != null && node.getCanvas() == canvas)
			{
				creationHelper.collect(canvas, node);
				creationHelper.prepare(canvas, node);
				canvas.registerEdges(target.edges());
				creationHelper.begin(drawingArea, new NodeSet(node).cursor(), target.edges());
			}
		}

		Point2D end = toWorld(x, y);
		updateTarget(end.getX(), end.getY());
		drawingArea.repaint();
	}

	public void mouseReleasedLeft(double x, double y) {
		releaseAt(x, y);
	}

	private void releaseAt(double x, double y)
	{
		if (target != null)
		{
			Point2D anchorPos = toWorld(x, y);
			updateTarget(anchorPos.getX(), anchorPos.getY());
			onDrag(target, anchorPos.getX(), anchorPos.getY());
			drawingArea.repaint();
			target = null;
		}
		if (dragging)
		{
			getCanvas().endEdit();
			dragging = false;
		}
		drawingArea.setMode(Cursor.DEFAULT_CURSOR);
		if (creationHelper != null)
			creationHelper.release();
		creationHelper = null;

		if (isEditing())
			setEditing(false);

		finish();
	}

	public void abort() throws UnsupportedOperationException {
		// Replays a release at the translated position of the last event; with no last event, no
		// state is reset.
		if (lastEvent != null)
			releaseAt(translateX(lastEvent.getX()),translateY(
				lastEvent.getY()));
	}

	protected void onPress(Anchor anchor)
	{
	}

	protected void onDrag(Anchor anchor, double worldX, double worldY)
	{
	}
	//computes the position of the current target for the given point
	protected Point2D toWorld(double x, double y){
		// Needs a non-null target, which only exists between a hit press and the release.
		return transformPoint(target, x, y);
	}

	protected Point2D transformPoint(Anchor anchor, double x, double y)
	{
		// The point is converted into the local space of the anchor's context and then passed
		// through the mapper's adjust step for that anchor.
		CoordinateMapper mapper = anchor.getOwner().getMapper();
		return mapper.adjust(anchor,
				mapper.toLocal(anchor.getContext(), new Point2D(x, y)));
	}

	protected void updateTarget(double worldX, double worldY)
	{
		moveTargetTo(target, worldX, worldY);
	}

	protected void moveTargetTo(Anchor anchor, double worldX, double worldY) {
		relayoutEdges(anchor, worldX, worldY);
		creationHelper.refresh(getCanvas());
	}

	private void relayoutEdges(Anchor anchor, double worldX, double worldY)
	{
		CoordinateMapper mapper = anchor.getOwner().getMapper();
		// The anchor's location is stored in local coordinates, but the edge endpoints below
		// receive the world values.
		Point2D p = mapper.toLocal(anchor.getContext(),
				new Point2D(worldX, worldY));
		anchor.setLocation(p);
		CanvasView canvas = getCanvas();
		Node node = getNodeOf(anchor);
		for (ViewLayers edges = anchor.edges();
				edges.ok();
				edges.next()) {
			Edge edge = edges.edge();
			if (!canCreateEdge(edge))
				continue;
			EdgeView info = canvas.getEdgeView(edge);
			// A self-loop matches both tests, so both of its ends move; edges whose endpoints are
			// both other nodes are left unchanged.
			if (edge.getSource() == node)
				EdgeRouting.moveEndpoint(this.drawingArea, info, worldX, worldY, true);
			if (edge.getTarget() == node)
				EdgeRouting.moveEndpoint(this.drawingArea, info, worldX, worldY, false);
		}
	}

	private Anchor hitTest(double x, double y) {
		return findHit(x, y).getAnchor();
	}

	protected MouseHitResult findHit(double x, double y) {
		MouseHitResult result = getHits(x, y, 6, true);
		rememberHit(result);
		return result;
	}

	private static Node getNodeOf(Anchor anchor) {
		EditingContext ctx = anchor.getContext();
		// A null node comes from an anchor without a context, and then no edge end matches in
		// relayoutEdges.
		return ctx == null ? null : ctx.getNode();
	}
}
