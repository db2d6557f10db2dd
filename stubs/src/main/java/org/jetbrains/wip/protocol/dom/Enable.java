// Stand-in for the debugger connector's DOM.enable request (org.jetbrains.wip.protocol.dom).
package org.jetbrains.wip.protocol.dom;

import org.jetbrains.wip.protocol.WipRequest;

public class Enable extends WipRequest {
  public Enable() {
    super("DOM.enable");
  }
}
