// Stand-in for the debugger connector's HotSwapScriptManager (org.jetbrains.v8.liveEditProtocol): replaces a loaded script's text.
package org.jetbrains.v8.liveEditProtocol;

import org.jetbrains.concurrency.Promise;
import org.jetbrains.debugger.Script;

public interface HotSwapScriptManager {
  /** With preview true the VM only checks the change. Rejected with the VM's error message. */
  Promise<ScriptLiveChangeResult> setSourceOnRemote(Script script, CharSequence newSource, boolean preview);
}
