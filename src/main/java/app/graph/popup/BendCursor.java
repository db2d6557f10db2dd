package app.graph.popup;

import java.util.List;

/**
 * A cursor over bends.
 */
public class BendCursor {
	private final List<Bend> bends;
	private int index;

	BendCursor(List<Bend> bends) {
		this.bends = bends;
	}

	public boolean ok() {
		return index < bends.size();
	}

	public void next() {
		index++;
	}

	public Bend bend() {
		return bends.get(index);
	}
}
