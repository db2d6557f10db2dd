package app.graph.popup;

/**
 * The ends of an edge's path in world coordinates. They stay where they are until the edge is re-routed,
 * even when the ports they started at move.
 */
public class EdgeView {
	double sourceX;
	double sourceY;
	double targetX;
	double targetY;
}
