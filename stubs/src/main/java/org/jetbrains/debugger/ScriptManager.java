// Stand-in for the debugger connector's ScriptManager (org.jetbrains.debugger): the scripts a VM has loaded.
package org.jetbrains.debugger;

public interface ScriptManager {
  /** The script loaded from this URL (file:///... for a local file), or null. */
  Script findScriptByUrl(String url);
}
