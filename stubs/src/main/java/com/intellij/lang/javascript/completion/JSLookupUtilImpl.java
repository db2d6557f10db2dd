// Stand-in for the JavaScript plug-in's JSLookupUtilImpl (only the members the parts call).
package com.intellij.lang.javascript.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupItem;
import com.intellij.lang.javascript.psi.types.JSTypeSubstitutor;
import com.intellij.psi.PsiElement;
import com.intellij.util.ui.EmptyIcon;

import javax.swing.Icon;

public class JSLookupUtilImpl {
  public static boolean willCreateLookupElement(JSLookupPriority priority) {
    return true;
  }

  /** An item for the element under the name, with the priority; items of the best-matching class are bold. */
  public static LookupElement createPrioritizedLookupItem(PsiElement element, String name, JSLookupPriority priority, boolean bold,
                                                          boolean ecma, JSTypeSubstitutor substitutor) {
    LookupItem<PsiElement> item = new LookupItem<>(element, name);
    JSCompletionUtil.setJSLookupPriority(item, priority);
    return bold ? item.setBold() : item;
  }

  public static Icon getEmptyIcon() {
    return EmptyIcon.ICON_16;
  }
}
