// Stand-in for the host's AsyncPromise: a Promise settled by whoever holds it.
package org.jetbrains.concurrency;

import com.intellij.util.Consumer;

import java.util.ArrayList;
import java.util.List;

public class AsyncPromise<T> implements Promise<T> {
  private State myState = State.PENDING;
  private T myResult;
  private Throwable myError;
  private final List<Runnable> myCallbacks = new ArrayList<>();

  @Override
  public synchronized State getState() {
    return myState;
  }

  public void setResult(T result) {
    settle(State.FULFILLED, result, null);
  }

  public void setError(Throwable error) {
    settle(State.REJECTED, null, error);
  }

  public void setError(String message) {
    setError(new RuntimeException(message));
  }

  private void settle(State state, T result, Throwable error) {
    List<Runnable> callbacks;
    synchronized (this) {
      if (myState != State.PENDING) {
        return;
      }
      myState = state;
      myResult = result;
      myError = error;
      callbacks = new ArrayList<>(myCallbacks);
      myCallbacks.clear();
    }
    callbacks.forEach(Runnable::run);
  }

  private Promise<T> whenSettled(Runnable callback) {
    synchronized (this) {
      if (myState == State.PENDING) {
        myCallbacks.add(callback);
        return this;
      }
    }
    callback.run();
    return this;
  }

  @Override
  public Promise<T> done(Consumer<? super T> done) {
    return whenSettled(() -> {
      if (myState == State.FULFILLED) {
        done.consume(myResult);
      }
    });
  }

  @Override
  public Promise<T> rejected(Consumer<Throwable> rejected) {
    return whenSettled(() -> {
      if (myState == State.REJECTED) {
        rejected.consume(myError);
      }
    });
  }

  @Override
  public Promise<T> processed(Consumer<? super T> processed) {
    return whenSettled(() -> processed.consume(myState == State.FULFILLED ? myResult : null));
  }
}
