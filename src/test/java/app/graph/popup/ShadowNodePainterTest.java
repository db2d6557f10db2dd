/*
 * Paints one node through CustomNodeRealizer with a ShadowNodePainter into a white 160x100 image
 * and checks single pixels. The node covers 20,20 to 120,70, so the probes sit just outside its
 * right edge, at its corners and inside it. The image is shared and cleared to white on each
 * paint, so a second paint in a test shows only its own output.
 */
package app.graph.popup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import org.junit.jupiter.api.Test;

class ShadowNodePainterTest {
	private static final int FILL = 0x6699CC;
	private final ShadowNodePainter painter = new ShadowNodePainter();
	private final BufferedImage image = new BufferedImage(160, 100, BufferedImage.TYPE_INT_RGB);

	private BufferedImage paint(boolean simple) {
		CustomNodeRealizer realizer = new CustomNodeRealizer(painter);
		realizer.setBounds(20, 20, 100, 50);
		realizer.setFillColor(new Color(FILL));
		Graphics2D gfx = image.createGraphics();
		gfx.setColor(Color.WHITE);
		gfx.fillRect(0, 0, 160, 100);
		if (simple)
			gfx.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
		realizer.paint(gfx);
		gfx.dispose();
		return image;
	}

	private int rgb(int x, int y) {
		// Drops the alpha byte so pixels compare as plain 0xRRGGBB.
		return image.getRGB(x, y) & 0xFFFFFF;
	}

	@Test
	void aNodeGetsADropShadowARoundedFillAnOutlineAndAHighlight() {
		paint(false);
		// 122,60 is 2 pixels right of the node's right edge at 120; a color other than white and
		// the fill there means a shadow, and 18,60 on the left stays white.
		assertTrue(rgb(122, 60) != 0xFFFFFF && rgb(122, 60) != FILL, "shadow right of the node");
		assertEquals(0xFFFFFF, rgb(18, 60), "no shadow to the left");
		assertEquals(FILL, rgb(110, 62), "fill");
		assertEquals(0x000000, rgb(70, 20), "outline");
		// The exact corner 20,20 stays white only because the corners are rounded.
		assertEquals(0xFFFFFF, rgb(20, 20), "rounded corner");
		// A blue channel above the fill's 0xCC at 26,26 means a lighter highlight.
		assertTrue((rgb(26, 26) & 0xFF) > (FILL & 0xFF), "highlight in the upper left");
	}

	@Test
	void simpleModePaintsThePlainRectangleAndADisabledPainterNoShadow() {
		paint(true);
		// In simple mode there is no shadow, the corner 20,20 is outline black and 26,26 is the
		// plain fill.
		assertEquals(0xFFFFFF, rgb(122, 60));
		assertEquals(FILL, rgb(26, 26));
		assertEquals(0x000000, rgb(20, 20));
		painter.setEnabled(false);
		paint(false);
		assertEquals(0xFFFFFF, rgb(122, 60));
		// With the painter disabled there is still no shadow, but 26,26 is not the plain fill.
		assertNotEquals(FILL, rgb(26, 26));
	}
}
