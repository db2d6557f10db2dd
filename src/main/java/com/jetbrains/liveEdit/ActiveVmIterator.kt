/*
 * Lazily walks the list of Chrome debug processes and yields, in order, the main VM of each one
 * that is a JbWipVm, skipping the rest.
 */
package com.jetbrains.liveEdit

import com.google.common.collect.AbstractIterator
import com.intellij.chromeConnector.debugger.ChromeDebugProcess
import com.intellij.chromeConnector.extension.JbWipVm

internal class ActiveVmIterator(private val processes: List<ChromeDebugProcess>) : AbstractIterator<JbWipVm>() {
  private var index = 0

  override fun computeNext(): JbWipVm? {
    while (true) {
      if (index == processes.size) {
        return endOfData()
      }
    
      // The index advances before the cast, so a skipped process is never checked again.
      val vm = processes.get(index++).mainVm as? JbWipVm
      if (vm != null) {
        return vm
      }
    }
  }
}
