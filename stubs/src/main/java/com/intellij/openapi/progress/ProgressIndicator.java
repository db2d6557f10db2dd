// Stand-in for the host IDE's ProgressIndicator.
package com.intellij.openapi.progress;

public interface ProgressIndicator {
  void setText(String text);

  String getText();

  void setText2(String text);

  String getText2();

  void setFraction(double fraction);

  void cancel();

  boolean isCanceled();

  void checkCanceled() throws ProcessCanceledException;
}
