// Stand-in for the host's AsyncPromise (org.jetbrains.concurrency): a promise settled by whoever holds it; callbacks run in order.
package org.jetbrains.concurrency

import com.intellij.util.Consumer
import com.intellij.util.Function
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

open class AsyncPromise<T> : Promise<T> {
  @Volatile
  private var myState = Promise.State.PENDING
  private var result: T? = null
  private var error: Throwable? = null
  private val callbacks = ArrayList<Runnable>()
  private val settled = CountDownLatch(1)

  override val state: Promise.State
    get() = myState

  fun setResult(result: T) = settle(Promise.State.FULFILLED, result, null)

  fun setError(error: Throwable) = settle(Promise.State.REJECTED, null, error)

  fun setError(error: String) = setError(RuntimeException(error))

  private fun settle(state: Promise.State, result: T?, error: Throwable?): Boolean {
    val toRun: List<Runnable>
    synchronized(this) {
      if (myState != Promise.State.PENDING) return false
      this.result = result
      this.error = error
      myState = state
      toRun = ArrayList(callbacks)
      callbacks.clear()
    }
    settled.countDown()
    toRun.forEach(Runnable::run)
    return true
  }

  private fun whenSettled(callback: Runnable): Promise<T> {
    synchronized(this) {
      if (myState == Promise.State.PENDING) {
        callbacks.add(callback)
        return this
      }
    }
    callback.run()
    return this
  }

  @Suppress("UNCHECKED_CAST")
  override fun done(done: Consumer<in T>) = whenSettled { if (myState == Promise.State.FULFILLED) done.consume(result as T) }

  override fun rejected(rejected: Consumer<Throwable>) = whenSettled { if (myState == Promise.State.REJECTED) rejected.consume(error!!) }

  @Suppress("UNCHECKED_CAST")
  override fun processed(processed: Consumer<in T>) = whenSettled { processed.consume(result as T) }

  override fun <SUB> then(done: Function<in T, out SUB>): Promise<SUB> {
    val promise = AsyncPromise<SUB>()
    done {
      try {
        promise.setResult(done.`fun`(it))
      }
      catch (e: Throwable) {
        promise.setError(e)
      }
    }
    rejected { promise.setError(it) }
    return promise
  }

  override fun <SUB> thenAsync(done: Function<in T, Promise<SUB>>): Promise<SUB> {
    val promise = AsyncPromise<SUB>()
    then(done).done { next -> next.done { promise.setResult(it) }.rejected { promise.setError(it) } }.rejected { promise.setError(it) }
    return promise
  }

  @Suppress("UNCHECKED_CAST")
  override fun blockingGet(timeout: Int, unit: TimeUnit): T? {
    if (!settled.await(timeout.toLong(), unit)) return null
    error?.let { throw it }
    return result as T
  }
}
