// Stand-in for the host's AsyncValueLoader (org.jetbrains.concurrency): loads a value once, on first get().
package org.jetbrains.concurrency;

public abstract class AsyncValueLoader<T> {
  private AsyncPromise<T> myPromise;

  public synchronized Promise<T> get() {
    if (myPromise == null) {
      AsyncPromise<T> promise = new AsyncPromise<>();
      myPromise = promise;
      Promise<T> result = load(promise);
      if (result != promise) result.done(promise::setResult).rejected(promise::setError);
    }
    return myPromise;
  }

  protected abstract Promise<T> load(AsyncPromise<T> promise);
}
