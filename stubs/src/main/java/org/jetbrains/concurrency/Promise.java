// Stand-in for the host's Promise: a value that comes later, or the error that replaced it.
package org.jetbrains.concurrency;

import com.intellij.util.Consumer;

public interface Promise<T> {
  enum State {PENDING, FULFILLED, REJECTED}

  State getState();

  /** Called with the value once fulfilled. */
  Promise<T> done(Consumer<? super T> done);

  /** Called with the error once rejected. */
  Promise<T> rejected(Consumer<Throwable> rejected);

  /** Called once settled: with the value, or with null after a rejection. */
  Promise<T> processed(Consumer<? super T> processed);
}
