/*
 * Keeps each JavaScript debug process's pending file changes and pushes their new sources into its
 * main VM. It also sends page reloads, element highlights and style sheet queries to active
 * Chromium VMs. Each process's UpdateState lives in a concurrent map: getState creates it on first
 * use and clearUpdateState drops it. filesModified queues files on every process that has a main
 * VM and is not DISABLED. updateApplication later sends the queued files the VM knows, counts the
 * results, then either reports success or calls hotSwapFailed, which posts a restart-required item
 * or restarts the session.
 */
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
import com.google.gson.JsonObject
import com.intellij.notification.NotificationType
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.xdebugger.XDebugProcess
import com.jetbrains.javascript.debugger.JavaScriptDebugProcess
import com.jetbrains.liveEdit.update.*
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicInteger
import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.concurrency.Promise
import org.jetbrains.notification.SingletonNotificationManager
import org.jetbrains.v8.liveEditProtocol.ScriptLiveChangeResult
import org.jetbrains.wip.protocol.WipRequest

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

/**
 * Same shape as getActiveJbVmIterator but yields WipVm through ActiveVmIterator2; reloadPages
 * walks it.
 */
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
      // The policy is read only for processes that have a main VM.
      val updatePolicy = getUpdatePolicy(debugProcess)
      if (updatePolicy == UpdatePolicy.DISABLED) {
        continue
      }

      consumer(debugProcess, mainVm, updatePolicy)
    }
  }
}

class ApplicationInspectorImpl : ApplicationInspector {
  companion object {
    @JvmField
    val INSTANCE = ApplicationInspectorImpl()
  }

  /**
   * computeIfAbsent makes concurrent getState calls for one process share a single UpdateState,
   * which lives until clearUpdateState.
   */
  private val states = ConcurrentHashMap<XDebugProcess, UpdateState>()
  /**
   * One synchronizer instance is passed to collectSources for every update.
   */
  private val synchronizer = InSingleFileBasedSynchronizer()

  private fun getState(debugProcess: XDebugProcess) = states.computeIfAbsent(debugProcess) { UpdateState() }

  override fun filesModified(project: Project, files: List<VirtualFile>) {
    // The same files are queued on each eligible process, so each process's update later takes
    // them independently.
    processDebugProcesses(project, JavaScriptDebugProcess::class) { debugProcess, _, _ -> getState(debugProcess).modifiedFiles.addAll(files) }
  }

  override fun updateApplication(debugProcess: JavaScriptDebugProcess<*>): Promise<*> {
    val vm = debugProcess.mainVm ?: return Promise.resolve(null)
    val state = getState(debugProcess)
    // Only files with a script loaded in this VM are sent; the rest stay queued. For example, with
    // a.js and b.css modified and only a.js loaded, files is [a.js] and b.css remains.
    val files = state.modifiedFiles.filter { vm.scriptManager.findScriptByUrl(it.url) != null }
    if (files.isEmpty()) {
      notifyNothingToUpdate(debugProcess)
      return Promise.resolve(null)
    }
    // Nothing is sent while any file has syntax errors; the files stay modified.
    val sources = collectSources(debugProcess, synchronizer, files) ?: return Promise.reject<Any>("Syntax errors")
    // Files leave the queue before any result arrives, so a failed change does not re-queue them.
    state.modifiedFiles.removeAll(files)

    val done = AsyncPromise<Any?>()
    // Starts at the file count; each processed callback decrements it, and the one that reaches
    // zero reports. With three files, the last of the three to settle does.
    val left = AtomicInteger(files.size)
    val failed = ConcurrentLinkedQueue<String>()
    for ((index, file) in files.withIndex()) {
      // sources is read by the same index as files, and the script lookup repeats the filter's
      // lookup, so the !! relies on the script still being found.
      setScriptSource(sources[index], vm.scriptManager.findScriptByUrl(file.url)!!, vm, file, debugProcess, state)
        .done { if (it.status != ScriptLiveChangeResult.ChangeStatus.CHANGED) failed.add("${file.name}: ${it.explanation}") }
        .rejected { failed.add("${file.name}: ${it.message}") }
        .processed {
          // processed runs whether the change resolved or was rejected, so each file counts down
          // once.
          if (left.decrementAndGet() == 0) {
            if (failed.isEmpty()) inform("Updated ${files.joinToString { it.name }}", debugProcess) else hotSwapFailed(debugProcess, state, failed.joinToString("; "))
            // done resolves with null even when files failed; failures appear only in the
            // notification.
            done.setResult(null)
          }
        }
    }
    // Stays pending until every file settles, which the update action uses to skip overlapping
    // updates.
    return done
  }

  private fun hotSwapFailed(debugProcess: XDebugProcess, state: UpdateState, message: String) {
    // Any earlier item is expired first, so only the newest failure stays shown.
    state.notificationItem?.expire()
    // A restart happens only with the option on and an update configuration present; otherwise a
    // restart-required item is kept on the state.
    if (!LiveEditOptions.getInstance().restartIfHotSwapFailed || getUpdateConfiguration(debugProcess) == null) {
      state.notificationItem = RestartRequiredNotificationItem(debugProcess, "Cannot hot-swap $message")
      return
    }
    // The notification manager is created once per state and reused on later failures.
    val notificationManager = state.lastRestartedOnHotSwapFailedNotification
      ?: SingletonNotificationManager(NOTIFICATION_GROUP, NotificationType.WARNING, DISABLE_AUTO_RESTART_IF_HOTSWAP_FAILED_NOTIFICATION_LISTENER)
    state.lastRestartedOnHotSwapFailedNotification = notificationManager
    notificationManager.notify("", "${debugProcess.session.sessionName}: restarted, cannot hot-swap $message. <a href=\"disable\">Do not restart</a>", debugProcess.session.project)
    restart(debugProcess)
  }

  override fun clearUpdateState(debugProcess: XDebugProcess) {
    // A process with no state is a no-op; otherwise its pending item is expired as the state is
    // dropped.
    states.remove(debugProcess)?.notificationItem?.expire()
  }

  override fun reloadPages(project: Project) {
    for (vm in getActiveWipVmIterator(project)) {
      vm.commandProcessor.send(WipRequest("Page.reload"))
    }
  }

  override fun highlight(project: Project, selector: CharSequence, selectorSubject: ApplicationInspector.SelectorSubject) {
    for (vm in getActiveJbVmIterator(project)) {
      doHighlight(selector, selectorSubject, vm.remoteDebugger)
    }
  }

  /** The style sheets of a browser page, listed once DOM and CSS are enabled. */
  fun getStyleSheets(vm: WipVm): Promise<List<RemoteCssStyleSheet>> {
    val loader = ListAsyncValueLoader(vm.commandProcessor)
    // The listener is registered before loader.get(), so styleSheetAdded events fill the loader's
    // list.
    vm.commandProcessor.addEventListener("CSS.styleSheetAdded", JsonObject::class.java) {
      val header = it.getAsJsonObject("header")
      loader.stylesheets.add(RemoteCssStyleSheet(header.get("styleSheetId").asString, header.get("sourceURL").asString))
    }
    return loader.get()
  }
}
