// Stand-in for the debugger connector's Vm (org.jetbrains.debugger): a running JavaScript VM.
package org.jetbrains.debugger;

public interface Vm {
  ScriptManager getScriptManager();
}
