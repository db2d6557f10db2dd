// Stand-in for the debugger connector's DOM.childNodeCountUpdated event data (org.jetbrains.wip.protocol.dom), read from CDP JSON.
package org.jetbrains.wip.protocol.dom;

import org.jetbrains.wip.protocol.NodeIdentifiable;

/**
 * Only nodeId is read; the event's childNodeCount is dropped.
 */
public class ChildNodeCountUpdatedEventData implements NodeIdentifiable {
  private int nodeId;

  @Override
  public int nodeId() {
    return nodeId;
  }
}
