// Stand-in for the host IDE's Update: a queued task; updates with equal identities merge.
package com.intellij.util.ui.update;

import java.util.Objects;

public abstract class Update implements Runnable {
  private final Object myIdentity;

  public Update(Object identity) {
    myIdentity = identity;
  }

  @Override
  public boolean equals(Object o) {
    // Merges by identity only; the IDE's Update also merges through canEat.
    return o instanceof Update && Objects.equals(myIdentity, ((Update)o).myIdentity);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(myIdentity);
  }
}
