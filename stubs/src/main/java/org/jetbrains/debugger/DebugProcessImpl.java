// Stand-in for the debugger connector's DebugProcessImpl (org.jetbrains.debugger): a debug process over one main VM.
package org.jetbrains.debugger;

import com.intellij.xdebugger.XDebugProcess;
import com.intellij.xdebugger.XDebugSession;

public abstract class DebugProcessImpl<C> extends XDebugProcess {
  private volatile Vm myMainVm;

  protected DebugProcessImpl(XDebugSession session, Vm mainVm) {
    super(session);
    myMainVm = mainVm;
  }

  public Vm getMainVm() {
    return myMainVm;
  }
}
