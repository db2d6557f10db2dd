/*
 * Adapts one NodeCellEditor to NodeValueLookup, and the lambda ignores its node argument.
 */
package graph.util;

import app.graph.popup.NodeCellEditor;
import graph.model.NodeValueLookup;

public class EditorFactory {
	/**
	 * A lookup that gives the same editor for every node.
	 */
	public static NodeValueLookup createLookup(NodeCellEditor editor) {
		return node -> editor;
	}
}
