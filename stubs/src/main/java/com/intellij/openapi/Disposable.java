// Stand-in for the host IDE's Disposable.
package com.intellij.openapi;

public interface Disposable {
  void dispose();
}
