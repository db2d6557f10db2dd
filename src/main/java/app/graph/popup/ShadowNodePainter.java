/*
 * Paints a node's body as a rounded rectangle with a drop shadow, an outline and a glossy
 * highlight, or as a plain rectangle in simple mode. The layered path draws the blurred shadow
 * first, then the fill and the outline of the rounded shape, and finally a curved highlight filled
 * with a gradient. computeShadowBounds turns the node size and the offset into the highlight's
 * size, inset and bulge, and both the gradient and the highlight path use them. The offset also
 * sets the corner arcs of the shape that containsPoint uses for hit testing. The per-context
 * getters return the global settings.
 */
package app.graph.popup;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

public class ShadowNodePainter extends NodePainter implements CustomNodeRealizer.Decorator
{
	public static int counter = 0;
	public static final String SHADOW_PAINTING = "y.view.ShadowNodePainter.SHADOW_PAINTING";
	/**
	 * Serves as the drop-shadow offset, the corner arc size of the rounded shape and the upper
	 * limit of the highlight inset.
	 */
	private double shadowOffset = 3.0D;

	private boolean enabled = true;
	private Color shadowColor = DropShadowPainter.DEFAULT_COLOR;

	protected void paintShadow(EditingContext ctx, Graphics2D gfx, boolean simpleMode)
	{
		//simple mode only paints the plain rectangle
		if (simpleMode){
			paintRectShadow(ctx, gfx);
		}
		else{
			paintLayers(ctx, gfx);
		}
	}

	private void paintRectShadow(EditingContext ctx, Graphics2D gfx)
	{
		Rectangle2D bounds = ctx.getBounds();
		// Coordinates are truncated to int; fill and outline are each drawn only when the prepare
		// call reports success.
		boolean prepared = prepareFill(ctx, gfx);
		if (prepared) {
			gfx.fillRect((int)bounds.getX(), (int)bounds.getY(), (int)bounds.getWidth(), (int)bounds.getHeight());
		}
		prepared = prepareLine(ctx, gfx);
		if (prepared)
			gfx.drawRect((int)bounds.getX(), (int)bounds.getY(), (int)bounds.getWidth(), (int)bounds.getHeight());
	}

	private void paintLayers(EditingContext ctx, Graphics2D gfx)
	{
		// The order matters: the blurred shadow lies under the fill, and the highlight is painted
		// last on top of the outline.
		paintBlurred(ctx, gfx);

		fillShadow(ctx, gfx);

		strokeShadow(ctx, gfx);

		paintRoundedShadow(ctx, gfx);
	}

	protected void paintBlurred(EditingContext ctx, Graphics2D gfx)
	{
		if (DropShadowPainter.shouldPaint(ctx, gfx, isShadowEnabled(ctx))) {
			DropShadowPainter painter = PaintingDefaults.get().shadowPainter;
			painter.setColor(getShadowColorFor(ctx));
			painter.setOffset(getOffsetFor(ctx));
			painter.paint(gfx, ctx.getX(), ctx.getY(), ctx.getWidth(), ctx.getHeight());
		}
	}

	protected void fillShadow(EditingContext ctx, Graphics2D gfx) {
		Color oldColor = gfx.getColor();
		Color fillColor = getFillColor(ctx, useSelectionStyle(ctx, gfx));
		if (fillColor != null)
		{
			gfx.setColor(fillColor);
			gfx.fill(shadowShape(ctx));
		}
		// The previous color is restored even when no fill color was given.
		gfx.setColor(oldColor);
	}

	protected void strokeShadow(EditingContext ctx, Graphics2D gfx) {
		Stroke oldStroke = gfx.getStroke();
		Color oldColor = gfx.getColor();
		boolean selected = useSelectionStyle(ctx, gfx);
		Color outlineColor = getLineColor(ctx, selected);
		if (outlineColor != null)
		{
			Stroke outlineStroke = getLineStroke(ctx, selected);
			if (outlineStroke != null)
			{
				gfx.setColor(outlineColor);
				gfx.setStroke(outlineStroke);
				gfx.draw(shadowShape(ctx));
			}
		}
		gfx.setStroke(oldStroke);
		gfx.setColor(oldColor);
	}

	protected void paintRoundedShadow(EditingContext ctx, Graphics2D gfx) {
		Paint oldPaint = gfx.getPaint();
		// usesGradientPaint installs the paint as a side effect, so the old paint is saved before
		// it and restored afterwards.
		if (usesGradientPaint(ctx, gfx)) {
			float[] sb = computeShadowBounds(ctx);
			float x = (float)ctx.getX();
			float y = (float)ctx.getY();

			// w and h are the highlight size, s the corner inset and bl the bulge; for a 100 by 50
			// node with offset 3, these are 65, 40, 3 and 2.25.
			float w = sb[0];
			float h = sb[1];
			float s = sb[2];
			float bl = sb[3];

			GeneralPath highlight = new GeneralPath();
			highlight.moveTo(x + s - bl, y + s);
			highlight.quadTo(x + s - bl, y + s - bl, x + s, y + s - bl);
			highlight.lineTo(x + w - s, y + s - bl);
			highlight.quadTo(x + w - s + bl, y + s - bl, x + w - s + bl, y + s);

			// This curve runs down to a point near the middle of the highlight area, shifted by
			// bl, and shapes the lower edge of the gloss.
			highlight.quadTo(x + w - s + bl, y + s + bl, x + w * 0.5F + bl, y + h * 0.5F + bl);

			highlight.quadTo(x + s + bl, y + h - s + bl, x + s, y + h - s + bl);
			highlight.quadTo(x + s - bl, y + h - s + bl, x + s - bl, y + h - s);
			highlight.closePath();

			gfx.fill(highlight);
		}
		gfx.setPaint(oldPaint);
	}

	protected boolean usesGradientPaint(EditingContext ctx, Graphics2D gfx) {
		if (!ctx.isHighlightSuppressed()) {
			Paint gp = createGradientPaint(ctx, gfx);
			if (gp == null) {
				return false;
			}
			gfx.setPaint(gp);
			return true;
		}
		return false;
	}

	protected Paint createGradientPaint(EditingContext ctx, Graphics2D gfx)
	{
		float[] sb = computeShadowBounds(ctx);
		float shadowOffset = sb[3];

		// With w 65, h 40 and bl 2.25, xDiff is 60.5 and yDiff 35.5, and normEuclidean is the sum
		// of their squares, 4920.5 without a root.
		float xDiff = sb[0] - shadowOffset - shadowOffset;
		float yDiff = sb[1] - shadowOffset - shadowOffset;
		float normEuclidean = xDiff * xDiff + yDiff * yDiff;
		Color outerColor = getGradientColor(ctx, useSelectionStyle(ctx, gfx));
		Color middleColor;
		Color    innerColor;
		if (outerColor == null) {
			// Without a gradient color, white is used, with alpha 220 for the inner color and 32
			// for the middle color.
			outerColor = innerColor = new Color(255, 255, 255, 220);
			middleColor = new Color(255, 255, 255, 32);
		} else {
			innerColor = new Color(outerColor.getRed(), outerColor.getGreen(), outerColor.getBlue(), 220);
			middleColor = new Color(outerColor.getRed(), outerColor.getGreen(), outerColor.getBlue(), 32);
		}

		if (isGradientAllowed(gfx)) {
			float x = (float)ctx.getX();
			float y = (float)ctx.getY();
			// With the sample numbers, the end point is about 16.6 right and 29.8 below the node
			// corner, so the gradient runs from the top left toward the lower side.
			return new GradientPaint(
					x, y, innerColor,
					x + yDiff * yDiff / normEuclidean * sb[0],
					y + xDiff * xDiff / normEuclidean * sb[1],
					middleColor);
		}
		else
			return middleColor;
	}

	private float[] computeShadowBounds(EditingContext ctx) {
		double o = getOffsetFor(ctx);
		double w = ctx.getWidth();
		double h = ctx.getHeight();

		// Each extent is 65 or 80 percent of the node size, but at least twice the offset and
		// never more than the node itself.
		float shadowW = (float)Math.min(w, Math.max(w * 0.65D, 2.0D * o));

		float shadowH = (float)Math.min(h, Math.max(h * 0.8D, 2.0D * o));

		// The inset is kept to at most half of the highlight size, and the bulge to 75 percent of
		// the inset and 40 percent of the size.
		float offset = (float)Math.min(o, Math.min(shadowW * 0.5D, shadowH * 0.5D));

		float shadowOffset = (float)Math.min(offset * 0.75D, Math.min(shadowW * 0.4D, shadowH * 0.4D));

		return new float[] { shadowW, shadowH, offset, shadowOffset };
	}

	protected boolean isShadowEnabled(EditingContext ctx)
	{
		return isEnabled();
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	protected double getOffsetFor(EditingContext ctx) {
		return getOffset();
	}

	public double getOffset() {
		return this.shadowOffset;
	}

	public void setOffset(double offset) {
		this.shadowOffset = offset;
	}

	protected Color getShadowColorFor(EditingContext ctx) {
		return getShadowColor();
	}

	public Color getShadowColor() {
		return this.shadowColor;
	}

	public void setShadowColor(Color shadowColor) {
		this.shadowColor = shadowColor;
	}

	public boolean containsPoint(EditingContext ctx, double x, double y)
	{
		// Hit testing uses the node's rounded rectangle and not the shifted shadow.
		return shadowShape(ctx).contains(x, y);
	}

	private RoundRectangle2D.Double shadowShape(EditingContext ctx)
	{
		double o = getOffsetFor(ctx);
		return new RoundRectangle2D.Double(ctx.getX(), ctx.getY(), ctx.getWidth(), ctx.getHeight(), o, o);
	}
}
