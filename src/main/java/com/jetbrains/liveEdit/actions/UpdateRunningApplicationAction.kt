/*
 * Action that pushes changes into running JavaScript debug sessions through ApplicationInspector.
 * Both update and actionPerformed branch on the event's run profile. With no run profile, every
 * JavaScript debug process is targeted. With a run profile, a registered
 * UpdateConfigurationProvider must support it, and only the current session's process is targeted.
 * doUpdate skips any process whose earlier update is still pending.
 */
package com.jetbrains.liveEdit.actions

import com.intellij.execution.configurations.RunProfile
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.project.Project
import com.intellij.util.Consumer
import com.intellij.util.PlatformUtils
import com.intellij.util.containers.ContainerUtil
import com.intellij.xdebugger.XDebugProcess
import com.intellij.xdebugger.XDebuggerManager
import com.jetbrains.javascript.debugger.JavaScriptDebugProcess
import com.jetbrains.liveEdit.ApplicationInspector
import com.jetbrains.liveEdit.update.UpdateConfigurationProvider
import org.jetbrains.concurrency.Promise

class UpdateRunningApplicationAction : AnAction("Update application", null, AllIcons.Javaee.UpdateRunningApplication) {
  /**
   * Holds the processes with an update in flight; entries are removed from a promise callback, not
   * from actionPerformed.
   */
  private val blackListedDebugProcesses = ContainerUtil.newConcurrentSet<XDebugProcess>()
  private val updateConfigurationProviders = UpdateConfigurationProvider.EP_NAME.extensions

  private fun getDebugProcess(project: Project): XDebugProcess? {
    return XDebuggerManager.getInstance(project).currentSession?.debugProcess
  }

  override fun update(e: AnActionEvent) {
    val project = e.getData(CommonDataKeys.PROJECT) ?: return
    val presentation = e.presentation
    val runProfile = e.getData(LangDataKeys.RUN_PROFILE)
    if (runProfile == null) {
      presentation.text = "Update Application" + (if (PlatformUtils.isWebStorm()) "" else " (Live Edit)")
      // With no run profile, the action is offered only while at least one JavaScript debug
      // process exists.
      presentation.setEnabledAndVisible(!XDebuggerManager.getInstance(project).getDebugProcesses(JavaScriptDebugProcess::class.java).isEmpty())
    }
    else {
      for (provider in updateConfigurationProviders) {
        if (provider.isSupported(runProfile)) {
          presentation.text = "Update \'" + runProfile.name + "\'"
          presentation.isVisible = true
          // The action is visible for a supported profile but enabled only while a session is
          // current, since that session is what gets updated.
          presentation.isEnabled = getDebugProcess(project) != null
          return
        }
      }
      presentation.setEnabledAndVisible(false)
    }
  }

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.getData(CommonDataKeys.PROJECT) ?: return
    val runProfile = e.getData(LangDataKeys.RUN_PROFILE)
    if (runProfile == null) {
      for (debugProcess in XDebuggerManager.getInstance(project).getDebugProcesses(JavaScriptDebugProcess::class.java)) {
        doUpdate(debugProcess)
      }
    }
    else {
      // A current process that is not a JavaScript one is silently ignored.
      val debugProcess = getDebugProcess(project)
      if (debugProcess is JavaScriptDebugProcess<*>) {
        doUpdate(debugProcess)
      }
    }
  }

  private fun doUpdate(debugProcess: JavaScriptDebugProcess<*>) {
    if (blackListedDebugProcesses.contains(debugProcess)) {
      return
    }

    val updateCallback = ApplicationInspector.getInstance().updateApplication(debugProcess)
    // Only a pending promise blocks the process; an already settled result leaves it free for the
    // next invocation.
    if (updateCallback.state === Promise.State.PENDING) {
      blackListedDebugProcesses.add(debugProcess)
      // The entry is cleared whether the update succeeds or fails, so a failure does not keep the
      // process blocked.
      updateCallback.processed(Consumer<Any?> { blackListedDebugProcesses.remove(debugProcess) })
    }
  }
}
