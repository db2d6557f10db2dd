/*
 * Takes a list of any Edge subtype and casts each edge the base cursor yields back to Edge.
 */
package app.graph.base;

import java.util.List;

/**
 * A cursor over edges (see graph.model.ViewLayers).
 */
public class ViewLayers extends graph.model.ViewLayers {
	public ViewLayers(List<? extends Edge> edges) {
		super(edges);
	}

	public Edge edge() {
		return (Edge) super.edge();
	}
}
