package com.jetbrains.liveEdit

import com.intellij.chromeConnector.debugger.ChromeDebugProcess
import com.intellij.chromeConnector.extension.JbWipVm
import com.intellij.chromeConnector.extension.RemoteDebugger
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.util.containers.EmptyIterator
import com.intellij.xdebugger.XDebuggerManager
import com.jetbrains.liveEdit.update.getUpdatePolicy
import org.jetbrains.debugger.DebugProcessImpl
import org.jetbrains.debugger.Vm
import org.jetbrains.wip.WipVm
import kotlin.reflect.KClass

val LOG = Logger.getInstance(ApplicationInspectorImpl::class.java)

fun getChromiumDebugProcesses(project: Project) = XDebuggerManager.getInstance(project).getDebugProcesses(ChromeDebugProcess::class.java)

private fun doHighlight(selector: CharSequence, selectorSubject: ApplicationInspector.SelectorSubject, remoteDebugger: RemoteDebugger) {
  // The selector subject is sent as its ordinal, so reordering that enum changes the value sent.
  remoteDebugger.sendInspectorCommand("Dom", "highlightElement", arrayOf<Any>(remoteDebugger.tabId, selector, selectorSubject.ordinal))
}

/**
 * A disposed project gives an empty iterator without querying the debugger manager.
 */
internal fun getActiveJbVmIterator(project: Project) = if (project.isDisposed) EmptyIterator.getInstance<JbWipVm>()
  else {
  val chromiumDebugProcesses = getChromiumDebugProcesses(project)
  // With no Chromium processes, the shared empty iterator is returned instead of a new iterator.
  if (chromiumDebugProcesses.isEmpty()) EmptyIterator.getInstance<JbWipVm>() else ActiveVmIterator(chromiumDebugProcesses)
}

internal fun getActiveWipVmIterator(project: Project) = if (project.isDisposed) EmptyIterator.getInstance<WipVm>()
  else {
  val chromiumDebugProcesses = getChromiumDebugProcesses(project)
  if (chromiumDebugProcesses.isEmpty()) EmptyIterator.getInstance<WipVm>() else ActiveVmIterator2(chromiumDebugProcesses)
}

/**
 * Processes with no main VM, or whose update policy is DISABLED, never reach the consumer.
 */
inline internal fun <T : DebugProcessImpl<*>> processDebugProcesses(project: Project, aClass: KClass<T>, consumer: (debugProcess: T, vm: Vm, updatePolicy: UpdatePolicy) -> Unit) {
  for (debugProcess in XDebuggerManager.getInstance(project).getDebugProcesses(aClass.java)) {
    val mainVm = debugProcess.mainVm
    if (mainVm != null) {
      val updatePolicy = getUpdatePolicy(debugProcess)
      if (updatePolicy == UpdatePolicy.DISABLED) {
        continue
      }

      consumer(debugProcess, mainVm, updatePolicy)
    }
  }
}
