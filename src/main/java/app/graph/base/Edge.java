/*
 * Forwards source and target to graph.model.Edge and adds no state.
 */
package app.graph.base;

/**
 * A graph edge as the editing modes see it (see graph.model.Edge).
 */
public class Edge extends graph.model.Edge {
	public Edge(graph.model.Node source, graph.model.Node target) {
		super(source, target);
	}
}
