/*
 * Declares the two calls a debug process's live-edit support must answer: which policy applies,
 * possibly none, and how to restart that process.
 */
package com.jetbrains.liveEdit.update;

import com.intellij.xdebugger.XDebugProcess;
import com.jetbrains.liveEdit.UpdatePolicy;

import org.jetbrains.annotations.Nullable;

/** How one debug process takes live edits, and how it is restarted when a hot swap fails. */
public interface UpdateConfiguration {
  /**
   * Null is allowed here, so callers must handle a process that has no policy.
   */
  @Nullable
  UpdatePolicy getPolicy();

  void restart(XDebugProcess debugProcess);
}
