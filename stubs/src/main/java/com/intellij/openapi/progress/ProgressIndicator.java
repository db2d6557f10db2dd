// Stand-in for the host IDE's ProgressIndicator: text, fraction and cancellation of a background task.
package com.intellij.openapi.progress;

public class ProgressIndicator {
  private volatile String myText;
  private volatile String myText2;
  private volatile double myFraction;
  private volatile boolean myCanceled;

  public void setText(String text) {
    myText = text;
  }

  public void setText2(String text) {
    myText2 = text;
  }

  public void checkCanceled() {
    if (myCanceled) throw new ProcessCanceledException();
  }

  public void setFraction(double fraction) {
    myFraction = fraction;
  }

  public void cancel() {
    myCanceled = true;
  }

  public boolean isCanceled() {
    return myCanceled;
  }
}
