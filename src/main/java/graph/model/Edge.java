/*
 * Holds a fixed pair of endpoints that are set once; nothing checks them, so either may be null.
 */
package graph.model;

/**
 * An edge from a source node to a target node. The edge types of the other packages extend this one.
 */
public class Edge {
	private final Node source;
	private final Node target;

	public Edge(Node source, Node target) {
		this.source = source;
		this.target = target;
	}

	public Node getSource() {
		return source;
	}

	public Node getTarget() {
		return target;
	}
}
