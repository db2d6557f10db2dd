/*
 * A forward-only cursor over edges: index starts at 0 and next() moves it up with no bound, so
 * read edge() only while ok() is true.
 */
package graph.model;

import java.util.List;

/**
 * A cursor over a list of edges; count() tells how many the list holds.
 */
public class ViewLayers {
	private final List<? extends Edge> edges;
	private int index;

	public ViewLayers(List<? extends Edge> edges) {
		this.edges = edges;
	}

	public int count() {
		return edges.size();
	}

	public boolean ok() {
		return index < edges.size();
	}

	public void next() {
		index++;
	}

	public Edge edge() {
		return edges.get(index);
	}
}
