// Stand-in for the host IDE's Executor: a way of running (run, debug...), known by id.
package com.intellij.execution;

public abstract class Executor {
  public abstract String getId();
}
