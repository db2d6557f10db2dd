/*
 * Walks a list of app.base nodes, casting each node the base cursor yields back to app.base.Node.
 */
package app.base;

import java.util.List;

/**
 * A cursor over the nodes of a view (see graph.model.LayoutInfo).
 */
public class LayoutInfo extends graph.model.LayoutInfo {
	public LayoutInfo(List<Node> nodes) {
		super(nodes);
	}

	public Node node() {
		return (Node) super.node();
	}
}
