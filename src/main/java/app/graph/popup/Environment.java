package app.graph.popup;

/**
 * Switches the editors read. Mode 0 is the default editing mode; ready lets a popup mode go on with an
 * empty menu.
 */
public class Environment {
	public static int mode;
	public static boolean ready;
}
