// Stand-in for the host IDE's ModalityState.
package com.intellij.openapi.application;

public class ModalityState {
  public static final ModalityState NON_MODAL = new ModalityState();
  private static final ModalityState ANY = new ModalityState();

  public static ModalityState defaultModalityState() {
    return NON_MODAL;
  }

  public static ModalityState any() {
    return ANY;
  }
}
