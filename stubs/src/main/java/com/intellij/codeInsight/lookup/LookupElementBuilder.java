// Stand-in for the host IDE's LookupElementBuilder: an immutable lookup item; each with* returns a copy.
package com.intellij.codeInsight.lookup;

import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;

public final class LookupElementBuilder extends LookupElement {
  private final Object myObject;
  private final String myLookupString;
  private final LookupElementRenderer<LookupElement> myRenderer;
  private final InsertHandler<LookupElement> myInsertHandler;
  private final String myTypeText;
  private String myTailText;
  private boolean myBold;

  private LookupElementBuilder(Object object, String lookupString, LookupElementRenderer<LookupElement> renderer,
                               InsertHandler<LookupElement> insertHandler, String typeText) {
    myObject = object;
    myLookupString = lookupString;
    myRenderer = renderer;
    myInsertHandler = insertHandler;
    myTypeText = typeText;
  }

  private LookupElementBuilder copy() {
    LookupElementBuilder copy = new LookupElementBuilder(myObject, myLookupString, myRenderer, myInsertHandler, myTypeText);
    copy.myTailText = myTailText;
    copy.myBold = myBold;
    return copy;
  }

  /**
   * The grayed flag is ignored here, unlike the IDE, which shows that fragment grayed.
   */
  public LookupElementBuilder appendTailText(String tailText, boolean grayed) {
    LookupElementBuilder copy = copy();
    copy.myTailText = myTailText == null ? tailText : myTailText + tailText;
    return copy;
  }

  public LookupElementBuilder bold() {
    LookupElementBuilder copy = copy();
    copy.myBold = true;
    return copy;
  }

  public static LookupElementBuilder create(Object object, String lookupString) {
    return new LookupElementBuilder(object, lookupString, null, null, null);
  }

  public static LookupElementBuilder create(String lookupString) {
    return create(lookupString, lookupString);
  }

  public LookupElementBuilder withRenderer(LookupElementRenderer<LookupElement> renderer) {
    return new LookupElementBuilder(myObject, myLookupString, renderer, myInsertHandler, myTypeText).keep(this);
  }

  public LookupElementBuilder withInsertHandler(InsertHandler<LookupElement> insertHandler) {
    return new LookupElementBuilder(myObject, myLookupString, myRenderer, insertHandler, myTypeText).keep(this);
  }

  public LookupElementBuilder withTypeText(String typeText) {
    return new LookupElementBuilder(myObject, myLookupString, myRenderer, myInsertHandler, typeText).keep(this);
  }

  public LookupElementBuilder withTypeText(String typeText, boolean grayed) {
    // The grayed flag is dropped here; the IDE keeps it and shows the type text grayed.
    return withTypeText(typeText);
  }

  public LookupElementBuilder withBoldness(boolean bold) {
    LookupElementBuilder copy = copy();
    copy.myBold = bold;
    return copy;
  }

  public LookupElementBuilder withTailText(String tailText) {
    LookupElementBuilder copy = copy();
    copy.myTailText = tailText;
    return copy;
  }

  private LookupElementBuilder keep(LookupElementBuilder from) {
    myBold = from.myBold;
    myTailText = from.myTailText;
    return this;
  }

  @Override
  public String getLookupString() {
    return myLookupString;
  }

  @Override
  public Object getObject() {
    return myObject;
  }

  @Override
  public void renderElement(LookupElementPresentation presentation) {
    super.renderElement(presentation);
    presentation.setTypeText(myTypeText);
    presentation.setTailText(myTailText);
    presentation.setItemTextBold(myBold);
    if (myRenderer != null) myRenderer.renderElement(this, presentation);
  }

  @Override
  public void handleInsert(InsertionContext context) {
    if (myInsertHandler != null) myInsertHandler.handleInsert(context, this);
  }
}
