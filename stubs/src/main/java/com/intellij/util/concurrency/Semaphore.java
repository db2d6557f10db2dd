// Stand-in for the host IDE's Semaphore: down() takes a permit, up() returns it, waitFor() waits until none is taken.
package com.intellij.util.concurrency;

public class Semaphore {
  private int myTaken;

  public synchronized void down() {
    myTaken++;
  }

  public synchronized void up() {
    myTaken--;
    notifyAll();
  }

  public synchronized boolean waitFor(long timeoutMillis) {
    long end = System.currentTimeMillis() + timeoutMillis;
    try {
      while (myTaken > 0) {
        long left = end - System.currentTimeMillis();
        if (left <= 0) return false;
        wait(left);
      }
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      return false;
    }
    return true;
  }
}
