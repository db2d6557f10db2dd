/*
 * Finds the JavaScript literal at or above a PSI element and accepts it only when its whole text
 * is a plain decimal number. It then builds a Swing slider whose every move is fed back into the
 * adjuster, which edits the text in the editor.
 */
package com.jetbrains.liveEdit.valueAdjuster;

import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

import javax.swing.JSlider;

import org.jetbrains.annotations.Nullable;

/** Makes a slider that adjusts the value under the caret: a numeric literal. */
public class ValueAdjusterFactory {
  /** Binds a slider to one value in an editor's text. */
  public abstract static class ValueAdjuster {
    /**
     * Package-private; the slider's change listener calls it with the slider's current position.
     */
    abstract void setValue(Editor editor, int newValue);

    public abstract int getMinimum();

    public abstract int getMaximum();

    public abstract int getCurrentSliderValue();

    public abstract void dispose();
  }

  /** The adjuster of the numeric literal at or around the element, or null. */
  @Nullable
  public static ValueAdjuster createAdjuster(PsiElement element) {
    // The search is non-strict, so the element itself counts when it is already the literal.
    JSLiteralExpression literal = PsiTreeUtil.getNonStrictParentOfType(element, JSLiteralExpression.class);
    // The whole text must match, so "-3" and "4.25" pass, while "1e3", ".5", "0x1F" and quoted
    // strings give null.
    return literal != null && literal.getText().matches("-?\\d+(\\.\\d+)?") ? new NumericLiteralAdjuster(literal) : null;
  }

  /** A slider over the adjuster's range; each move sets the value in the editor. */
  public static JSlider createSlider(Editor editor, ValueAdjuster adjuster) {
    // The range and the starting knob position both come from the adjuster.
    JSlider slider = new JSlider(adjuster.getMinimum(), adjuster.getMaximum(), adjuster.getCurrentSliderValue());
    // A JSlider reports every change, including intermediate ones while the knob is dragged, so
    // the value is rewritten at each step.
    slider.addChangeListener(e -> adjuster.setValue(editor, slider.getValue()));
    return slider;
  }
}
