/*
 * The two live edit modes, in declaration order DISABLED then MANUAL.
 */
package com.jetbrains.liveEdit;

/** Whether a debug process takes live edits: DISABLED never, MANUAL on the update action. */
public enum UpdatePolicy {
  DISABLED, MANUAL
}
