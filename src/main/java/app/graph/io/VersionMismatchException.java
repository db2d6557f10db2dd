/*
 * An IOException subtype, so code that catches IOException while reading also catches it; the
 * message names the found version first.
 */
package app.graph.io;

import java.io.IOException;

/**
 * A saved graph was written in a format version that the reader does not know.
 */
public class VersionMismatchException extends IOException {
	public VersionMismatchException(byte expected, byte found) {
		super("Format version " + found + " found where " + expected + " was expected");
	}
}
