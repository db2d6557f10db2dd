// Stand-in for the host IDE's AccessToken: read/write locks are not modelled, so finishing does nothing.
package com.intellij.openapi.application;

public class AccessToken {
  public static final AccessToken EMPTY_ACCESS_TOKEN = new AccessToken();

  public void finish() {
  }
}
