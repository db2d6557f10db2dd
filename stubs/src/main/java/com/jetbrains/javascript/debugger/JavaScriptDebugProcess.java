// Stand-in for the JavaScript debugger's JavaScriptDebugProcess (com.jetbrains.javascript.debugger): debugs one JS VM.
package com.jetbrains.javascript.debugger;

import com.intellij.xdebugger.XDebugSession;
import org.jetbrains.debugger.DebugProcessImpl;
import org.jetbrains.debugger.Vm;

public class JavaScriptDebugProcess<C> extends DebugProcessImpl<C> {
  public JavaScriptDebugProcess(XDebugSession session, Vm mainVm) {
    super(session, mainVm);
  }
}
