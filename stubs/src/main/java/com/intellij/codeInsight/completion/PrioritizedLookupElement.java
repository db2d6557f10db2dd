// Stand-in for the host IDE's PrioritizedLookupElement: a lookup item with a priority.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementPresentation;

public class PrioritizedLookupElement extends LookupElement {
  private final LookupElement myDelegate;
  private final double myPriority;
  private final int myExplicitProximity;

  private PrioritizedLookupElement(LookupElement delegate, double priority, int explicitProximity) {
    myDelegate = delegate;
    myPriority = priority;
    myExplicitProximity = explicitProximity;
  }

  public static LookupElement withPriority(LookupElement element, double priority) {
    // Wraps even an element that is already prioritized and resets its proximity to 0; the IDE
    // unwraps such an element and keeps its explicit proximity.
    return new PrioritizedLookupElement(element, priority, 0);
  }

  public static LookupElement withExplicitProximity(LookupElement element, int proximity) {
    return element instanceof PrioritizedLookupElement
           ? new PrioritizedLookupElement(((PrioritizedLookupElement)element).myDelegate, ((PrioritizedLookupElement)element).myPriority, proximity)
           : new PrioritizedLookupElement(element, 0, proximity);
  }

  public int getExplicitProximity() {
    return myExplicitProximity;
  }

  public double getPriority() {
    return myPriority;
  }

  @Override
  public String getLookupString() {
    return myDelegate.getLookupString();
  }

  @Override
  public Object getObject() {
    return myDelegate.getObject();
  }

  @Override
  public void renderElement(LookupElementPresentation presentation) {
    myDelegate.renderElement(presentation);
  }

  @Override
  public void handleInsert(InsertionContext context) {
    myDelegate.handleInsert(context);
  }
}
