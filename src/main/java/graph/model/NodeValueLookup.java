/*
 * A single-method interface, so a lambda can implement it, as EditorFactory does.
 */
package graph.model;

/**
 * Looks up a value for a node, such as the editor that edits it.
 */
public interface NodeValueLookup {
	Object get(Node node);
}
