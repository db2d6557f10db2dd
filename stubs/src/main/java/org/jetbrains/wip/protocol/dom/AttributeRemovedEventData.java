// Stand-in for the debugger connector's DOM.attributeRemoved event data (org.jetbrains.wip.protocol.dom), read from CDP JSON.
package org.jetbrains.wip.protocol.dom;

import org.jetbrains.wip.protocol.NodeIdentifiable;

public class AttributeRemovedEventData implements NodeIdentifiable {
  private int nodeId;
  private String name;

  @Override
  public int nodeId() {
    return nodeId;
  }

  public String name() {
    return name;
  }
}
