/*
 * A forward-only cursor: index starts at 0 and next() moves it up with no bound, so read node()
 * only while ok() is true.
 */
package graph.model;

import java.util.List;

/**
 * A cursor over a list of nodes; count() tells how many the list holds.
 */
public class LayoutInfo {
	private final List<? extends Node> nodes;
	private int index;

	public LayoutInfo(List<? extends Node> nodes) {
		this.nodes = nodes;
	}

	public int count() {
		return nodes.size();
	}

	public boolean ok() {
		return index < nodes.size();
	}

	public void next() {
		index++;
	}

	public Node node() {
		// Past the end this fails with IndexOutOfBoundsException from the list.
		return nodes.get(index);
	}
}
