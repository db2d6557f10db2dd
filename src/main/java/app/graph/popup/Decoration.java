package app.graph.popup;

import app.geom.Bounds;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;

/**
 * A text label of a node, centred at its location; its box is sized to its text.
 */
public class Decoration extends Anchor implements Selectable {
	private static final FontRenderContext FRC = new FontRenderContext(null, true, true);
	static final Font DEFAULT_FONT = new Font(Font.DIALOG, Font.PLAIN, 12);
	private String text;

	public Decoration(String text) {
		super(0, 0);
		this.text = text;
	}

	public Anchor getAnchor() {
		return this;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	private Font font() {
		Font font = owner == null ? null : owner.getFontStyle();
		return font == null ? DEFAULT_FONT : font;
	}

	private Rectangle2D textBounds() {
		return font().getStringBounds(text == null ? "" : text, FRC);
	}

	double width() {
		return textBounds().getWidth() + 6;
	}

	double height() {
		return textBounds().getHeight() + 2;
	}

	void paint(Graphics2D gfx) {
		Bounds b = getBounds();
		Color color = owner == null ? null : owner.getColor();
		gfx.setFont(font());
		gfx.setColor(color == null ? Color.BLACK : color);
		if (text != null)
			gfx.drawString(text, (float) b.getX() + 3, (float) (b.getY() + 1 - textBounds().getY()));
		if (isSelected()) {
			gfx.setColor(CanvasView.SELECTION_COLOR);
			gfx.draw(b);
		}
	}
}
