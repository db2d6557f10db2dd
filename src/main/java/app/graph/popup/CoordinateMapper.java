package app.graph.popup;

import app.graph.geom.Point2D;

/**
 * Converts between world coordinates and coordinates local to a node.
 */
public class CoordinateMapper {
	/**
	 * The world point relative to the context's top-left corner; without a context, the point itself.
	 */
	public Point2D toLocal(EditingContext ctx, Point2D p) {
		return ctx == null ? p : new Point2D(p.getX() - ctx.getX(), p.getY() - ctx.getY());
	}

	/**
	 * Keeps a local point of the anchor on its node's box and gives it back in world coordinates.
	 */
	public Point2D adjust(Anchor anchor, Point2D local) {
		EditingContext ctx = anchor.getContext();
		if (ctx == null)
			return local;
		double x = Math.max(0, Math.min(ctx.getWidth(), local.getX()));
		double y = Math.max(0, Math.min(ctx.getHeight(), local.getY()));
		return new Point2D(ctx.getX() + x, ctx.getY() + y);
	}
}
