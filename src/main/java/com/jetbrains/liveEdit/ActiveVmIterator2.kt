/*
 * Lazily yields, in list order, the main VM of each Chrome debug process whose VM is a WipVm, then
 * ends.
 */
package com.jetbrains.liveEdit

import com.google.common.collect.AbstractIterator
import com.intellij.chromeConnector.debugger.ChromeDebugProcess
import org.jetbrains.wip.WipVm

internal class ActiveVmIterator2(private val processes: List<ChromeDebugProcess>) : AbstractIterator<WipVm>() {
  private var index = 0

  override fun computeNext(): WipVm? {
    while (true) {
      // An equality check is enough because the index grows by exactly one per pass.
      if (index == processes.size) {
        return endOfData()
      }
    
      val vm = processes.get(index++).mainVm as? WipVm
      if (vm != null) {
        return vm
      }
    }
  }
}
