/*
 * A single callback, doAdd, that receives each symbol offered as a completion candidate.
 */
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.psi.JSPsiElementBase;

/**
 * A processor that collects completion variants from the symbols offered to it.
 */
public interface JSCompletionProcessor {
  void doAdd(JSPsiElementBase element);
}
