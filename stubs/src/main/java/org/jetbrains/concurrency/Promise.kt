// Stand-in for the host's Promise (org.jetbrains.concurrency): a result or an error that settles once. Kotlin, to be covariant.
package org.jetbrains.concurrency

import com.intellij.util.Consumer
import com.intellij.util.Function
import java.util.concurrent.TimeUnit

interface Promise<out T> {
  enum class State { PENDING, FULFILLED, REJECTED }

  val state: State

  fun done(done: Consumer<in T>): Promise<T>

  fun rejected(rejected: Consumer<Throwable>): Promise<T>

  /** Runs on either outcome, with null after an error. */
  fun processed(processed: Consumer<in T>): Promise<T>

  fun <SUB> then(done: Function<in T, out SUB>): Promise<SUB>

  fun <SUB> thenAsync(done: Function<in T, Promise<SUB>>): Promise<SUB>

  /** Waits for the result: null on timeout, the error rethrown. */
  @Throws(Exception::class)
  fun blockingGet(timeout: Int, unit: TimeUnit): T?

  companion object {
    @JvmStatic
    fun <T> resolve(result: T): Promise<T> = AsyncPromise<T>().apply { setResult(result) }

    @JvmStatic
    fun <T> reject(error: String): Promise<T> = AsyncPromise<T>().apply { setError(error) }
  }
}
