// Stand-in for the debugger connector's DOM.childNodeRemoved event data (org.jetbrains.wip.protocol.dom), read from CDP JSON.
package org.jetbrains.wip.protocol.dom;

import org.jetbrains.wip.protocol.NodeIdentifiable;

public class ChildNodeRemovedEventData implements NodeIdentifiable {
  private int nodeId;
  private int parentNodeId;

  @Override
  public int nodeId() {
    return nodeId;
  }

  public int getParentNodeId() {
    return parentNodeId;
  }
}
