/*
 * Values are stored in a HashMap keyed by node.
 */
package graph.model;

import java.util.HashMap;
import java.util.Map;

/**
 * The values that in-place editing shows and changes. A node without a stored value shows its label text,
 * and a new value also becomes the node's label text.
 */
public class ValueStore {
	private final Map<Node, Object> values = new HashMap<>();

	public Object get(Node node) {
		// containsKey instead of a null check, so a stored null stays null rather than falling
		// back to the label text.
		return values.containsKey(node) ? values.get(node) : node.getCanvas().getNodeRealizer(node).getText();
	}

	public void put(Node node, Object value) {
		values.put(node, value);
		// String.valueOf turns a null value into the label "null".
		node.getCanvas().getNodeRealizer(node).setText(String.valueOf(value));
	}
}
