// Stand-in for the host IDE's HintAction: an intention that can offer itself as a hint in the editor.
package com.intellij.codeInspection;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.openapi.editor.Editor;

public interface HintAction extends IntentionAction {
  /** Shows the hint; true when a hint is shown. */
  boolean showHint(Editor editor);
}
