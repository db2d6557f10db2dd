package app.graph.popup;

import java.awt.Graphics2D;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.geom.AffineTransform;
import javax.swing.JComponent;

/**
 * Paints an editor component over the view at its world transform. The component itself sits in the
 * view's editor layer, which shows nothing, so the view repaints it after each key.
 */
public class EditorOverlay extends KeyAdapter {
	private final CanvasView view;
	final JComponent component;
	private final AffineTransform transform;

	public EditorOverlay(CanvasView view, JComponent component, AffineTransform transform) {
		this.view = view;
		this.component = component;
		this.transform = transform;
	}

	void paint(Graphics2D gfx) {
		Graphics2D g = (Graphics2D) gfx.create();
		g.transform(transform);
		component.paint(g);
		g.dispose();
	}

	public void keyReleased(KeyEvent e) {
		view.repaint();
	}
}
