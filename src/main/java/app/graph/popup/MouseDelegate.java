package app.graph.popup;

import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import javax.swing.JComponent;

/**
 * Hands the view's mouse events on to an editor component that the view shows at a transform: events over
 * the component, and those of a drag that began on it, go to it in its own coordinates.
 */
public class MouseDelegate {
	CanvasView view;
	private JComponent target;
	private AffineTransform inverse;
	private boolean pressedOnTarget;

	public void setTarget(JComponent target, AffineTransform transform) {
		this.target = target;
		try {
			inverse = transform == null ? null : transform.createInverse();
		} catch (NoninvertibleTransformException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public void mousePressed(MouseEvent e) {
		pressedOnTarget = forward(e, false);
	}

	public void mouseReleased(MouseEvent e) {
		forward(e, pressedOnTarget);
		pressedOnTarget = false;
	}

	public void mouseDragged(MouseEvent e) {
		forward(e, pressedOnTarget);
	}

	public void mouseClicked(MouseEvent e) {
		forward(e, false);
	}

	public void mouseMoved(MouseEvent e) {
		forward(e, false);
	}

	public void dispose() {
		target = null;
	}

	private boolean forward(MouseEvent e, boolean always) {
		if (target == null || inverse == null)
			return false;
		Point2D p = inverse.transform(new Point2D.Double(e.getX(), e.getY()), null);
		int x = (int) Math.floor(p.getX());
		int y = (int) Math.floor(p.getY());
		if (!always && !target.contains(x, y))
			return false;
		target.dispatchEvent(new MouseEvent(target, e.getID(), e.getWhen(), e.getModifiersEx(), x, y,
				e.getClickCount(), e.isPopupTrigger(), e.getButton()));
		view.repaint();
		return true;
	}
}
