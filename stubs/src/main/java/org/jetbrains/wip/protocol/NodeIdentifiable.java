// Stand-in for the debugger connector's NodeIdentifiable (org.jetbrains.wip.protocol): an event about one DOM node.
package org.jetbrains.wip.protocol;

public interface NodeIdentifiable {
  int nodeId();
}
