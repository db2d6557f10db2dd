// Stand-in for the debugger connector's CSS.enable request (org.jetbrains.wip.protocol.css).
package org.jetbrains.wip.protocol.css;

import org.jetbrains.wip.protocol.WipRequest;

public class Enable extends WipRequest {
  public Enable() {
    super("CSS.enable");
  }
}
