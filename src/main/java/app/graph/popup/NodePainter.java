/*
 * Paints a node through template methods. paint picks simple or full mode from the rendering hint
 * and hands off to the subclass's paintShadow, which can call prepareFill and prepareLine to set
 * up the Graphics2D. Each colour and stroke lookup is a separate overridable step that is told
 * whether selection style applies.
 */
package app.graph.popup;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;

/**
 * Paints a node's body from its editing context with the realizer's colours; a selected node takes the
 * selection style. Rendering for speed paints in simple mode, without gradients.
 */
public abstract class NodePainter {
	public void paint(EditingContext ctx, Graphics2D gfx) {
		// Simple mode is chosen exactly when the gradient check fails, that is, when the rendering
		// hint asks for speed.
		paintShadow(ctx, gfx, !isGradientAllowed(gfx));
	}

	protected abstract void paintShadow(EditingContext ctx, Graphics2D gfx, boolean simpleMode);

	protected boolean useSelectionStyle(EditingContext ctx, Graphics2D gfx) {
		return ctx.isSelected();
	}

	protected boolean isGradientAllowed(Graphics2D gfx) {
		// An unset hint gives null, which does not equal VALUE_RENDER_SPEED, so gradients are
		// allowed by default.
		return !RenderingHints.VALUE_RENDER_SPEED.equals(gfx.getRenderingHint(RenderingHints.KEY_RENDERING));
	}

	/**
	 * Sets the fill colour; false when there is none.
	 */
	protected boolean prepareFill(EditingContext ctx, Graphics2D gfx) {
		Color fill = getFillColor(ctx, useSelectionStyle(ctx, gfx));
		// When false is returned the graphics colour is left unchanged, so callers should skip the
		// fill.
		if (fill == null)
			return false;
		gfx.setColor(fill);
		return true;
	}

	/**
	 * Sets the line colour and stroke; false when either is missing.
	 */
	protected boolean prepareLine(EditingContext ctx, Graphics2D gfx) {
		boolean selected = useSelectionStyle(ctx, gfx);
		Color line = getLineColor(ctx, selected);
		Stroke stroke = getLineStroke(ctx, selected);
		if (line == null || stroke == null)
			return false;
		gfx.setColor(line);
		gfx.setStroke(stroke);
		return true;
	}

	protected Color getFillColor(EditingContext ctx, boolean selected) {
		Color fill = ctx.realizer.getFillColor();
		// A selected node is drawn one shade darker than its own fill. A null fill stays null
		// whether or not the node is selected.
		return selected && fill != null ? fill.darker() : fill;
	}

	protected Color getLineColor(EditingContext ctx, boolean selected) {
		return selected ? CanvasView.SELECTION_COLOR : ctx.realizer.getLineColor();
	}

	protected Stroke getLineStroke(EditingContext ctx, boolean selected) {
		// Selected outlines are two units wide and others one; a new stroke is built on every
		// call.
		return new BasicStroke(selected ? 2 : 1);
	}

	/**
	 * The highlight's colour; null for white.
	 */
	protected Color getGradientColor(EditingContext ctx, boolean selected) {
		return selected ? CanvasView.SELECTION_COLOR : null;
	}
}
