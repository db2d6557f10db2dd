package app.graph.popup;

import graph.model.Edge;
import graph.model.Node;

/**
 * What lies under a point of a view: at most one item of each kind.
 */
public class HitInfo {
	Node node;
	Edge edge;
	Bend bend;
	Anchor port;
	Decoration nodeLabel;
	EdgeLabel edgeLabel;

	public Node getHitNode() {
		return node;
	}

	public Edge getHitEdge() {
		return edge;
	}

	public Bend getHitBend() {
		return bend;
	}

	public Anchor getHitPort() {
		return port;
	}

	public Decoration getHitNodeLabel() {
		return nodeLabel;
	}

	public EdgeLabel getHitEdgeLabel() {
		return edgeLabel;
	}

	boolean isEmpty() {
		return node == null && edge == null && bend == null && port == null && nodeLabel == null && edgeLabel == null;
	}
}
