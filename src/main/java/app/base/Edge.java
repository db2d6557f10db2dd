/*
 * Adds nothing to app.graph.base.Edge; the constructor only forwards source and target.
 */
package app.base;

/**
 * The graph edge that a CanvasView creates; it is every other edge type too (see graph.model.Edge).
 */
public class Edge extends app.graph.base.Edge {
	public Edge(graph.model.Node source, graph.model.Node target) {
		super(source, target);
	}
}
