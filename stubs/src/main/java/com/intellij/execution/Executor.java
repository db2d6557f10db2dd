// Stand-in for the host IDE's executor (Run, Debug ...), known by its id.
package com.intellij.execution;

public interface Executor {
  String getId();
}
