/*
 * Holds exactly the node given to the constructor; each cursor() call wraps that one-element list
 * in a new LayoutInfo.
 */
package app.graph.base;

import graph.model.LayoutInfo;
import java.util.ArrayList;
import java.util.List;

/**
 * A set of nodes that a cursor walks.
 */
public class NodeSet {
	private final List<Node> nodes = new ArrayList<>();

	public NodeSet(Node node) {
		nodes.add(node);
	}

	public LayoutInfo cursor() {
		return new LayoutInfo(nodes);
	}
}
