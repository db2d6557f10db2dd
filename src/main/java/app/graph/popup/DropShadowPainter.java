package app.graph.popup;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.RoundRectangle2D;

/**
 * Paints a blurred drop shadow below a box: translucent rounded layers, the outer ones wider, shifted by
 * the offset.
 */
public class DropShadowPainter {
	public static final Color DEFAULT_COLOR = new Color(0, 0, 0, 96);
	private static final int BLUR = 3;
	private Color color = DEFAULT_COLOR;
	private double offset = 3;

	/**
	 * A shadow is painted when enabled and the node has an area.
	 */
	public static boolean shouldPaint(EditingContext ctx, Graphics2D gfx, boolean enabled) {
		return enabled && ctx.getWidth() > 0 && ctx.getHeight() > 0;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public void setOffset(double offset) {
		this.offset = offset;
	}

	public void paint(Graphics2D gfx, double x, double y, double width, double height) {
		Color oldColor = gfx.getColor();
		gfx.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha() / BLUR));
		for (int i = BLUR; i > 0; i--) {
			double arc = 2 * (offset + i);
			gfx.fill(new RoundRectangle2D.Double(x + offset - i, y + offset - i, width + 2 * i, height + 2 * i, arc, arc));
		}
		gfx.setColor(oldColor);
	}
}
