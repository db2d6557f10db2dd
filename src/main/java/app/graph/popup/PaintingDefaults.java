/*
 * Holds one shared instance, whose drop shadow painter is reused by every node painter that asks
 * for it.
 */
package app.graph.popup;

/**
 * The painters that node painters share.
 */
public class PaintingDefaults {
	private static final PaintingDefaults DEFAULTS = new PaintingDefaults();
	public final DropShadowPainter shadowPainter = new DropShadowPainter();

	public static PaintingDefaults get() {
		return DEFAULTS;
	}
}
