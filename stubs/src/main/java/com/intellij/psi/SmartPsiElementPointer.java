// Stand-in for the host IDE's SmartPsiElementPointer: the element while it is still in its file.
package com.intellij.psi;

public class SmartPsiElementPointer<E extends PsiElement> {
  private final E myElement;

  SmartPsiElementPointer(E element) {
    myElement = element;
  }

  public E getElement() {
    // Never re-found, unlike IntelliJ's pointers.
    return myElement.isValid() ? myElement : null;
  }
}
