// Stand-in for the JavaScript plug-in's JSCompletionUtil.
package com.intellij.lang.javascript.completion;

import com.intellij.codeInsight.completion.PrioritizedLookupElement;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupItem;

public class JSCompletionUtil {
  public static void setJSLookupPriority(LookupItem<?> item, JSLookupPriority priority) {
    item.setPriority(priority.getPriorityValue());
    item.putUserData(JSLookupPriority.EXPLICIT_PROXIMITY_KEY, priority.getProximityValue());
  }

  public static LookupElement withJSLookupPriority(LookupElement element, JSLookupPriority priority) {
    return PrioritizedLookupElement.withExplicitProximity(PrioritizedLookupElement.withPriority(element, priority.getPriorityValue()),
                                                         priority.getProximityValue());
  }
}
