// Stand-in for the JavaScript plug-in's JSLookupPriority: completion priorities, highest for the local scope.
package com.intellij.lang.javascript.completion;

public enum JSLookupPriority {
  LOCAL_SCOPE_MAX_PRIORITY(100);

  private final int myPriorityValue;

  JSLookupPriority(int priorityValue) {
    myPriorityValue = priorityValue;
  }

  public int getPriorityValue() {
    return myPriorityValue;
  }
}
