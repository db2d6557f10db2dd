// Stand-in for the host's ProcessAdapter: a ProcessListener that ignores every event it does not override.
package com.intellij.execution.process;

public abstract class ProcessAdapter implements ProcessListener {
}
