// Stand-in for the browser extension's VM (com.intellij.chromeConnector.extension): a page's CDP VM plus the extension channel.
package com.intellij.chromeConnector.extension;

import org.jetbrains.wip.WipVm;

public class JbWipVm extends WipVm {
  private final RemoteDebugger myRemoteDebugger;

  public JbWipVm(String webSocketUrl, int tabId) throws Exception {
    super(webSocketUrl);
    myRemoteDebugger = new RemoteDebugger(tabId);
  }

  public RemoteDebugger getRemoteDebugger() {
    return myRemoteDebugger;
  }
}
