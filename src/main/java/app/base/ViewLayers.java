/*
 * Accepts only app.base edges, so the cast in edge() holds for every edge the cursor yields.
 */
package app.base;

import java.util.List;

/**
 * A cursor over the edges of a view (see graph.model.ViewLayers).
 */
public class ViewLayers extends app.graph.base.ViewLayers {
	public ViewLayers(List<Edge> edges) {
		super(edges);
	}

	public Edge edge() {
		return (Edge) super.edge();
	}
}
