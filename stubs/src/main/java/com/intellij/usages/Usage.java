// Stand-in for the host IDE's Usage: a line of a usage view.
package com.intellij.usages;

public interface Usage {
  Usage[] EMPTY_ARRAY = new Usage[0];

  /** False once the usage's element has been removed from its file; a view leaves it out. */
  boolean isValid();
}
