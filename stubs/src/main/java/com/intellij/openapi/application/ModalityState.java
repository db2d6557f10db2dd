// Stand-in for the host's ModalityState: which dialogs a posted task may run under (all run here).
package com.intellij.openapi.application;

public final class ModalityState {
  private static final ModalityState ANY = new ModalityState();

  private ModalityState() {
  }

  public static ModalityState any() {
    return ANY;
  }

  public static ModalityState defaultModalityState() {
    return ANY;
  }
}
