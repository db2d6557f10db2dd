/*
 * Prepares stylesheet loading for a page by enabling the DOM domain and then the CSS domain on a
 * WIP connection, resolving with the stylesheets list.
 */
package com.jetbrains.liveEdit.update

import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.concurrency.AsyncValueLoader
import org.jetbrains.concurrency.Promise
import org.jetbrains.wip.WipCommandProcessor
import org.jetbrains.wip.protocol.dom.Enable

class ListAsyncValueLoader(private val commandProcessor: WipCommandProcessor): AsyncValueLoader<List<RemoteCssStyleSheet>>() {
  val stylesheets = mutableListOf<RemoteCssStyleSheet>()

  override fun load(promise: AsyncPromise<List<RemoteCssStyleSheet>>): Promise<List<RemoteCssStyleSheet>> {
    // CSS is enabled only after DOM enable succeeds; the result is this same mutable list, which
    // this class itself never fills.
    return commandProcessor.send(Enable()).thenAsync{ commandProcessor.send(org.jetbrains.wip.protocol.css.Enable()) }.then{ stylesheets }
  }
}
