/*
 * Lets separately selectable items report the anchor that locates them.
 */
package app.graph.popup;

/**
 * An item that is selected on its own, such as a label; its anchor tells where it lies.
 */
public interface Selectable {
	Anchor getAnchor();
}
