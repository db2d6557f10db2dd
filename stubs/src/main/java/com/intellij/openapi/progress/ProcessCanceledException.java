// Stand-in for the host IDE's exception of a cancelled operation.
package com.intellij.openapi.progress;

public class ProcessCanceledException extends RuntimeException {
}
