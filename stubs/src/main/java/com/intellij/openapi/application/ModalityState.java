// Stand-in for the host IDE's ModalityState: there are no modal dialogs here, so every state is one.
package com.intellij.openapi.application;

public final class ModalityState {
  private static final ModalityState ANY = new ModalityState();
  public static final ModalityState NON_MODAL = ANY;

  public static ModalityState any() {
    return ANY;
  }

  public static ModalityState defaultModalityState() {
    return ANY;
  }
}
