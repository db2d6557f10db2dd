// Stand-in for the browser extension channel (com.intellij.chromeConnector.extension): records the inspector commands it is sent.
package com.intellij.chromeConnector.extension;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RemoteDebugger {
  private final int myTabId;
  private final List<Object[]> mySentCommands = new CopyOnWriteArrayList<>();

  public RemoteDebugger(int tabId) {
    myTabId = tabId;
  }

  public int getTabId() {
    return myTabId;
  }

  public void sendInspectorCommand(String domain, String command, Object[] arguments) {
    mySentCommands.add(new Object[]{domain, command, arguments});
  }

  /** The commands sent so far, each {domain, command, arguments}. */
  public List<Object[]> getSentCommands() {
    return mySentCommands;
  }
}
