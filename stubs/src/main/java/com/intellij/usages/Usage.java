// Stand-in for the host IDE's Usage: a line of a usage view.
package com.intellij.usages;

public interface Usage {
  Usage[] EMPTY_ARRAY = new Usage[0];
}
