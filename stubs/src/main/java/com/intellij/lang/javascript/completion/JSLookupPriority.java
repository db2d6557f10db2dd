// Stand-in for the JavaScript plug-in's JSLookupPriority: how high a completion item sorts: priority, then proximity
// (nearer types higher); highest for the local scope.
package com.intellij.lang.javascript.completion;

import com.intellij.lang.javascript.psi.resolve.BaseJSSymbolProcessor;
import com.intellij.openapi.util.Key;

public final class JSLookupPriority {
  public static final Key<Integer> EXPLICIT_PROXIMITY_KEY = Key.create("js.lookup.explicit.proximity");
  public static final JSLookupPriority NEIGHBOUR_REFERENCES_PRIORITY = new JSLookupPriority(1, 0);
  public static final JSLookupPriority MAX_PRIORITY = new JSLookupPriority(10, 0);
  public static final JSLookupPriority LOCAL_SCOPE_MAX_PRIORITY = new JSLookupPriority(100, 0);
  private final int myPriority;
  private final int myProximity;

  private JSLookupPriority(int priority, int proximity) {
    myPriority = priority;
    myProximity = proximity;
  }

  public int getPriorityValue() {
    return myPriority;
  }

  public int getProximityValue() {
    return myProximity;
  }

  /** Complete matches above MAX_PRIORITY; partial ones below it, higher from the file itself or with a known type. */
  public static JSLookupPriority getLookupPriority(BaseJSSymbolProcessor.MatchType matchType, Boolean fromRelevantFile, Boolean smart) {
    if (matchType == BaseJSSymbolProcessor.MatchType.PARTIAL || matchType == null) {
      return new JSLookupPriority(2 + (Boolean.TRUE.equals(fromRelevantFile) ? 2 : 0) + (Boolean.TRUE.equals(smart) ? 0 : 1), 0);
    }
    return getSameTypeValue(false, matchType, 0);
  }

  /** A complete match: the nearer in the type hierarchy, the higher; a parameter's own name and a static/instance match higher still. */
  public static JSLookupPriority getSameTypeValue(boolean sameName, BaseJSSymbolProcessor.MatchType matchType, int nestingLevel) {
    return new JSLookupPriority(20 + (sameName ? 2 : 0) + (matchType == BaseJSSymbolProcessor.MatchType.COMPLETE_WITH_CONTEXT ? 1 : 0), 100 - nestingLevel);
  }
}
