// Stand-in for the host IDE's LookupItem: a lookup element with a priority and boldness.
package com.intellij.codeInsight.lookup;

public class LookupItem<T> extends LookupElement {
  private final T myObject;
  private final String myLookupString;
  private double myPriority;
  private boolean myBold;

  public LookupItem(T object, String lookupString) {
    myObject = object;
    myLookupString = lookupString;
  }

  @Override
  public String getLookupString() {
    return myLookupString;
  }

  @Override
  public T getObject() {
    return myObject;
  }

  public double getPriority() {
    return myPriority;
  }

  public LookupItem<T> setPriority(double priority) {
    myPriority = priority;
    return this;
  }

  public boolean isBold() {
    return myBold;
  }

  public LookupItem<T> setBold() {
    myBold = true;
    return this;
  }
}
