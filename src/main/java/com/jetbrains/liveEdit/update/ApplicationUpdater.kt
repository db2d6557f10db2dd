/*
 * Pushes edited sources into a running debuggee and reports outcomes as IDE notifications. Policy
 * and configuration come from the first UpdateConfigurationProvider extension that returns one.
 * setScriptSource keeps at most one in-flight hot swap per file in
 * UpdateState.scriptHotSwapTaskMap; edits made meanwhile are stored on that task and re-sent once
 * processResult or the rejection handler removes it. collectSources reads the texts of several
 * files under a read action and yields them only if all are usable. Notifications go to the
 * LiveEdit tool-window group, prefixed with the session name.
 */
package com.jetbrains.liveEdit.update

import com.intellij.notification.Notification
import com.intellij.notification.NotificationGroup
import com.intellij.notification.NotificationListener
import com.intellij.notification.NotificationType
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.wm.ToolWindowId
import com.intellij.psi.impl.PsiManagerEx
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.SmartList
import com.intellij.xdebugger.XDebugProcess
import com.jetbrains.javascript.debugger.JsFileUtil
import com.jetbrains.liveEdit.ApplicationInspector
import com.jetbrains.liveEdit.FileBasedSynchronizer
import com.jetbrains.liveEdit.InSingleFileBasedSynchronizer
import com.jetbrains.liveEdit.LiveEditBundle
import com.jetbrains.liveEdit.LiveEditOptions
import com.jetbrains.liveEdit.UpdatePolicy
import javax.swing.event.HyperlinkEvent
import org.jetbrains.concurrency.Promise
import org.jetbrains.debugger.Script
import org.jetbrains.debugger.Vm
import org.jetbrains.v8.liveEditProtocol.HotSwapScriptManager
import org.jetbrains.v8.liveEditProtocol.ScriptLiveChangeResult

val NOTIFICATION_GROUP: NotificationGroup = NotificationGroup.toolWindowGroup("LiveEdit", ToolWindowId.DEBUG)

val MINOR_NOTIFICATION_GROUP: NotificationGroup = NotificationGroup.logOnlyGroup("LiveEdit Minor")

/**
 * Falls back to DISABLED both when no provider supplies a configuration and when the configuration
 * has no policy.
 */
fun getUpdatePolicy(debugProcess: XDebugProcess): UpdatePolicy {
  val updateConfiguration = getUpdateConfiguration(debugProcess)
  if (updateConfiguration != null) {
    val policy = updateConfiguration.policy
    if (policy != null) {
      return policy
    }
  }

  return UpdatePolicy.DISABLED
}

/**
 * Providers are asked in extension order and the first non-null answer wins.
 */
fun getUpdateConfiguration(debugProcess: XDebugProcess): UpdateConfiguration? {
  for (provider in UpdateConfigurationProvider.EP_NAME.extensions) {
    provider.getConfiguration(debugProcess)?.let {
      return it
    }
  }
  return null
}

/**
 * Clicking the notification's link expires it and turns off the restart-if-hot-swap-failed option.
 */
internal val DISABLE_AUTO_RESTART_IF_HOTSWAP_FAILED_NOTIFICATION_LISTENER = object : NotificationListener.Adapter() {
  override fun hyperlinkActivated(notification: Notification, e: HyperlinkEvent) {
    notification.expire()
    LiveEditOptions.getInstance().restartIfHotSwapFailed = false
  }
}

/**
 * Resolves with the outcome of replacing the script's source on the VM; the map is guarded by its
 * own monitor because calls and VM callbacks may interleave.
 */
internal fun setScriptSource(text: CharSequence, script: Script, vm: Vm, file: VirtualFile, debugProcess: XDebugProcess,
                             state: UpdateState): Promise<UpdateScriptResult> {
  val task: ScriptHotSwapTask
  synchronized (state.scriptHotSwapTaskMap) {
    val existingTask = state.scriptHotSwapTaskMap.get(file)
    // While a swap for this file is in flight, callers share its callback; differing text
    // overwrites the pending text and nextTask, so after edits B and C arrive during A only C is
    // sent next, and identical text queues nothing.
    if (existingTask != null) {
      if (existingTask.text != text) {
        existingTask.text = text
        existingTask.nextTask = { setScriptSource(text, script, vm, file, debugProcess, state) }
      }

      return existingTask.callback
    }

    // The task is registered before sending so a concurrent call for the same file finds it
    // instead of starting a second swap.
    task = ScriptHotSwapTask(text)
    state.scriptHotSwapTaskMap.put(file, task)
  }

  val promise = task.callback
  val scriptManager = vm.scriptManager as HotSwapScriptManager
  scriptManager.setSourceOnRemote(script, text, false).done { processResult(file, it, state) }
    .rejected { error ->
      val removedTask: ScriptHotSwapTask
      synchronized (state.scriptHotSwapTaskMap) {
        // The entry is removed before the callback settles, so a queued nextTask finds no task and
        // starts a fresh send.
        removedTask = state.scriptHotSwapTaskMap.remove(file)!!
      }

      val message = error.message
      // A "Script not found" error resolves as CHANGED with the message as explanation, without a
      // warning, and this path returns before nextTask is run.
      if (message != null && message.indexOf("Script not found") >= 0) {
        removedTask.callback.setResult(
          UpdateScriptResult(file, ScriptLiveChangeResult.ChangeStatus.CHANGED, message))
        return@rejected
      }

      // Any other failure rejects the shared promise, warns when there is a message, then sends
      // the newest queued text.
      removedTask.callback.setError(error)
      if (!message.isNullOrEmpty()) {
        warn(message, debugProcess, null)
      }
      removedTask.nextTask?.invoke()
    }
  return promise
}

/**
 * Called on success; the entry must still be present because only this function and the rejection
 * handler remove it.
 */
private fun processResult(file: VirtualFile, result: ScriptLiveChangeResult, state: UpdateState) {
  val task: ScriptHotSwapTask
  synchronized(state.scriptHotSwapTaskMap) {
    task = state.scriptHotSwapTaskMap.remove(file)!!
  }

  task.callback.setResult(UpdateScriptResult(file, result.status, result.statusExplanation))
  // A status other than CHANGED runs doRecommended first; then the newest queued text is sent.
  if (result.status != ScriptLiveChangeResult.ChangeStatus.CHANGED) {
    result.doRecommended()
  }
  task.nextTask?.invoke()
}

fun notifyNothingToUpdate(debugProcess: XDebugProcess) {
  inform(LiveEditBundle.message("nothing.to.update"), debugProcess)
}

/**
 * Returns one text per file in the same order, or null when any file cannot be used, after posting
 * a warning for each such file.
 */
internal fun collectSources(debugProcess: XDebugProcess, synchronizer: InSingleFileBasedSynchronizer,
                            files: List<VirtualFile>): Array<CharSequence>? {
  val fileManager = PsiManagerEx.getInstanceEx(debugProcess.session.project).fileManager
  var warnings: MutableList<String>? = null
  // files that cannot be updated get an empty source and a warning
  val sources = runReadAction {
    Array<CharSequence>(files.size) {
      val file = files[it]
      var text: CharSequence? = null
      // Files with cached PSI take their text from the synchronizer, which also drops its pending
      // elements for that file; other files are loaded and rejected if their PSI has error
      // elements.
      val cachedPsiFile = fileManager.getCachedPsiFile(file)
      if (cachedPsiFile != null) {
        text = synchronizer.getFileTextIfValidAndRemoveRelatedPendingElements(cachedPsiFile)
      }
      else {
        val psiFile = fileManager.findFile(file)
        if (psiFile == null) {
          // The list is created lazily, so warnings staying null means every file succeeded.
          if (warnings == null) {
            warnings = SmartList()
          }
          warnings!!.add("Cannot update ${getShortenedFilePath(file, debugProcess)}: internal error, cannot find PSI file")
          return@Array ""
        }
        if (!PsiTreeUtil.hasErrorElements(psiFile)) {
          text = FileBasedSynchronizer.getChars(psiFile)
        }
      }

      if (text == null) {
        if (warnings == null) {
          warnings = SmartList()
        }
        warnings.add("Cannot update ${getShortenedFilePath(file, debugProcess)}: contains syntax errors")
        ""
      }
      else {
        text
      }
    }
  }

  // A single failed file discards all texts, so callers update either every file or none.
  if (warnings == null) {
    return sources
  }

  for (warning in warnings) {
    warn(warning, debugProcess, null)
  }
  return null
}

internal fun notifyFileHasErrors(file: VirtualFile, debugProcess: XDebugProcess) {
  warn("Cannot update ${getShortenedFilePath(file, debugProcess)}: contains syntax errors", debugProcess, null)
}

private fun getShortenedFilePath(file: VirtualFile, debugProcess: XDebugProcess) =
  JsFileUtil.getShortenedFilePath(file, debugProcess.session.project)

internal fun inform(message: String, debugProcess: XDebugProcess) {
  inform(message, debugProcess, null)
}

private fun inform(message: String, debugProcess: XDebugProcess, listener: NotificationListener?): Notification {
  return inform(NOTIFICATION_GROUP, message, debugProcess, listener)
}

private fun inform(notificationGroup: NotificationGroup, message: String,
                   debugProcess: XDebugProcess, listener: NotificationListener?): Notification {
  val session = debugProcess.session
  val notification = notificationGroup.createNotification("", "${session.sessionName}: $message",
                                                          NotificationType.INFORMATION, listener)
  notification.notify(session.project)
  return notification
}

fun warn(message: String, debugProcess: XDebugProcess, listener: NotificationListener?): Notification {
  val session = debugProcess.session
  val notification = NOTIFICATION_GROUP.createNotification("", "${session.sessionName}: $message", NotificationType.WARNING, listener)
  // Only warnings that carry a link listener are marked important.
  if (listener != null) {
    notification.isImportant = true
  }

  notification.notify(session.project)
  return notification
}

/**
 * Update state is cleared before the configuration restarts the process; with assertions off, a
 * missing configuration fails at the !! instead.
 */
fun restart(debugProcess: XDebugProcess) {
  val updateConfiguration = getUpdateConfiguration(debugProcess)
  assert(updateConfiguration != null)

  ApplicationInspector.getInstance().clearUpdateState(debugProcess)
  updateConfiguration!!.restart(debugProcess)
}
