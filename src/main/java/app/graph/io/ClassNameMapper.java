/*
 * encode strips the fixed package prefix; decode puts it back on any name that contains no dot.
 */
package app.graph.io;

/**
 * Maps realizer class names to the names written in saved graphs: the framework's own package is left
 * out, so that the short names read back into it.
 */
public class ClassNameMapper {
	private static final String PACKAGE = "app.graph.popup.";

	public static String encode(String className) {
		return className.startsWith(PACKAGE) ? className.substring(PACKAGE.length()) : className;
	}

	public static String decode(String name) {
		// E.g. "AbstractNodeRealizer" becomes "app.graph.popup.AbstractNodeRealizer", while
		// "java.lang.String" passes through unchanged.
		return name.indexOf('.') < 0 ? PACKAGE + name : name;
	}
}
