package app.graph.popup;

import java.awt.Font;

/**
 * The font of a realizer's labels.
 */
public class FontStyle extends Font {
	public FontStyle(String name, int style, int size) {
		super(name, style, size);
	}
}
