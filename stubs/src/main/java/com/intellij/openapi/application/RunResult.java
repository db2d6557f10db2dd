// Stand-in for the host IDE's finished action and its result.
package com.intellij.openapi.application;

public class RunResult<T> extends Result<T> {
  public T getResultObject() {
    return myResult;
  }
}
