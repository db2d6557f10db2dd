/*
 * Base for slider-driven editors that rewrite one value in a document's text. The constructor
 * tracks the element's text range with a RangeMarker, parses the text there, and has the subclass
 * build a Mapper between slider positions 0..100 and real values. setValue maps a slider position
 * to a real value, formats it over the marked range inside an undoable write command, and passes
 * the value to the subclass's sync hook. dispose releases the marker.
 */
package com.jetbrains.liveEdit.valueAdjuster;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.RangeMarker;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;

public abstract  class AbstractAdjuster<T> extends ValueAdjusterFactory.ValueAdjuster {
  /**
   * A range marker moves with edits elsewhere in the document, so later replacements still land on
   * the value.
   */
  private final RangeMarker myMarker;
  private int myLastSliderValue;
  private final Mapper<T> myMapper;

  public AbstractAdjuster(PsiElement element) {
    Document document = PsiDocumentManager.getInstance(element.getProject()).getDocument(element.getContainingFile());
    assert document != null;
    myMarker = document.createRangeMarker(element.getTextRange());
    // Order matters here: the marker must exist before the text is read, and the mapper must exist
    // before the slider value is computed on the next line.
    myMapper = createMapper(getCurrentRealValue());
    myLastSliderValue = getCurrentSliderValue();
  }

  @Override
  void setValue(Editor editor, int newValue) {
    // Unchanged positions, such as repeated slider events, are skipped, so no redundant undoable
    // edit is made.
    if (newValue == myLastSliderValue) return;
    doSetValue(editor, myMapper.getRealValue(newValue));
    myLastSliderValue = newValue;
  }

  @Override
  public void dispose() {
    myMarker.dispose();
  }

  private void doSetValue(Editor editor, final T newValue) {
     // Writing to the document needs a write action, and wrapping it in an "Adjust Value" command
     // on the editor's document lets the edit be undone.
     CommandProcessor.getInstance()
            .executeCommand(editor.getProject(), 
                            () -> ApplicationManager.getApplication().runWriteAction(() -> {
                              myMarker.getDocument().replaceString(myMarker.getStartOffset(), myMarker.getEndOffset(), valueToString(newValue));
                              sync(newValue);
                            }), "Adjust Value", null, editor.getDocument());
  }

  protected abstract T valueFromString(String text);
  protected abstract String valueToString(T newValue);
  protected abstract void sync(T newValue);

  protected abstract Mapper<T> createMapper(T value);

  @Override
  public int getMaximum() {
    return 100;
  }

  @Override
  public int getMinimum() {
    return 0;
  }

  private T getCurrentRealValue() {
    // Reads the text the marker currently covers, which reflects any earlier replacement.
    return valueFromString(myMarker.getDocument().getCharsSequence().subSequence(myMarker.getStartOffset(), myMarker.getEndOffset()).toString());
  }

  @Override
  public int getCurrentSliderValue() {
    T realValue = getCurrentRealValue();
    return myMapper.getSliderValue(realValue);
  }

}
