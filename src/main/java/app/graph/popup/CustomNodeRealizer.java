package app.graph.popup;

import app.graph.io.ClassNameMapper;
import java.awt.Graphics2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * A node realizer whose body a decorator paints and tests points against, such as ShadowNodePainter.
 * Without a decorator it paints as AbstractNodeRealizer does.
 */
public class CustomNodeRealizer extends AbstractNodeRealizer {
	/**
	 * Paints a node's body and tells whether a point lies on it.
	 */
	public interface Decorator {
		void paint(EditingContext ctx, Graphics2D gfx);

		boolean containsPoint(EditingContext ctx, double x, double y);
	}

	private Decorator decorator;

	public CustomNodeRealizer() {
	}

	public CustomNodeRealizer(Decorator decorator) {
		this.decorator = decorator;
	}

	/**
	 * Copies the original; a custom original's decorator is shared.
	 */
	public CustomNodeRealizer(NodeRealizer original) {
		super(original);
		if (original instanceof CustomNodeRealizer)
			decorator = ((CustomNodeRealizer) original).decorator;
	}

	public NodeRealizer createCopy(NodeRealizer original) {
		return new CustomNodeRealizer(original);
	}

	protected void paintSelf(Graphics2D gfx) {
		if (decorator == null)
			super.paintSelf(gfx);
		else
			decorator.paint(new EditingContext(this), gfx);
	}

	public boolean isInside(double px, double py) {
		return decorator == null ? super.isInside(px, py) : decorator.containsPoint(new EditingContext(this), px, py);
	}

	/**
	 * The base state, then the decorator's class name (null for none); a read decorator is a new one.
	 */
	public void writeChildren(ObjectOutputStream oos) throws IOException {
		super.writeChildren(oos);
		oos.writeObject(decorator == null ? null : ClassNameMapper.encode(decorator.getClass().getName()));
	}

	public void readChildren(ObjectInputStream ois) throws IOException, ClassNotFoundException {
		super.readChildren(ois);
		String name = (String) ois.readObject();
		try {
			decorator = name == null ? null : (Decorator) Class.forName(ClassNameMapper.decode(name)).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IOException("Cannot create decorator " + name, e);
		}
	}
}
