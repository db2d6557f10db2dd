// Stand-in for the host's AsyncPromise (org.jetbrains.concurrency): a promise settled by setResult or setError.
package org.jetbrains.concurrency

import com.intellij.util.Consumer
import com.intellij.util.Function
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CompletionException
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

open class AsyncPromise<T> : Promise<T> {
  private val future = CompletableFuture<T>()

  fun setResult(result: T): Boolean = future.complete(result)

  fun setError(error: Throwable): Boolean = future.completeExceptionally(error)

  fun setError(error: String): Boolean = setError(RuntimeException(error))

  override val state: Promise.State
    get() = when {
      !future.isDone -> Promise.State.PENDING
      future.isCompletedExceptionally -> Promise.State.REJECTED
      else -> Promise.State.FULFILLED
    }

  override fun done(done: Consumer<in T>): Promise<T> {
    future.thenAccept { done.consume(it) }
    return this
  }

  override fun rejected(rejected: Consumer<Throwable>): Promise<T> {
    future.whenComplete { _, error -> if (error != null) rejected.consume(unwrap(error)) }
    return this
  }

  override fun processed(processed: Consumer<in T>): Promise<T> {
    future.whenComplete { result, _ -> processed.consume(result) }
    return this
  }

  override fun <SUB> then(done: Function<in T, out SUB>): Promise<SUB> {
    val promise = AsyncPromise<SUB>()
    future.whenComplete { result, error ->
      if (error != null) promise.setError(unwrap(error))
      else try {
        promise.setResult(done.`fun`(result))
      }
      catch (e: Throwable) {
        promise.setError(e)
      }
    }
    return promise
  }

  override fun <SUB> thenAsync(done: Function<in T, Promise<SUB>>): Promise<SUB> {
    val promise = AsyncPromise<SUB>()
    then(done).done { next -> next.done { promise.setResult(it) }.rejected { promise.setError(it) } }.rejected { promise.setError(it) }
    return promise
  }

  override fun blockingGet(timeout: Int, unit: TimeUnit): T? {
    try {
      return future.get(timeout.toLong(), unit)
    }
    catch (e: TimeoutException) {
      return null
    }
    catch (e: ExecutionException) {
      throw unwrap(e)
    }
  }

  private fun unwrap(error: Throwable): Throwable {
    var result = error
    while ((result is ExecutionException || result is CompletionException) && result.cause != null) {
      result = result.cause!!
    }
    return result
  }
}
