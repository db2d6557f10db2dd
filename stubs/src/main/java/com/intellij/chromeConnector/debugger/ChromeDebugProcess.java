// Stand-in for the browser connector's ChromeDebugProcess (com.intellij.chromeConnector.debugger): a debug process of a browser page.
package com.intellij.chromeConnector.debugger;

import com.intellij.xdebugger.XDebugSession;
import com.jetbrains.javascript.debugger.JavaScriptDebugProcess;
import org.jetbrains.debugger.Vm;

public class ChromeDebugProcess extends JavaScriptDebugProcess<Object> {
  public ChromeDebugProcess(XDebugSession session, Vm mainVm) {
    super(session, mainVm);
  }
}
