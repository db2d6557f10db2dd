/*
 * Mutable holder of one file's hot swap: the text to send, an optional follow-up action, and a
 * promise completed with the UpdateScriptResult.
 */
package com.jetbrains.liveEdit.update

import org.jetbrains.concurrency.AsyncPromise

/** The hot swap of one file in flight; a newer text waits in nextTask. */
class ScriptHotSwapTask(var text: CharSequence) {
  var nextTask: (() -> Unit)? = null
  val callback = AsyncPromise<UpdateScriptResult>()
}
