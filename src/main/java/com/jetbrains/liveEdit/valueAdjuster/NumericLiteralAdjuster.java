/*
 * Parses a numeric literal's text into a BigDecimal and writes changed values back as plain text.
 * After each change it commits the document and reports the file to FileBasedSynchronizer. The
 * mapper, built from the first value, turns slider positions into values linearly around that
 * value, and turns values back into positions clamped to 0 through 100.
 */
package com.jetbrains.liveEdit.valueAdjuster;

import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.liveEdit.FileBasedSynchronizer;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

/**
 * Adjusts a numeric literal. The slider's middle is the literal's first value; its ends lie one value's size (at
 * least 50 for a whole number, 1 for a fraction) below and above, in steps of the literal's own precision.
 */
public class NumericLiteralAdjuster extends AbstractAdjuster<BigDecimal> {
  /**
   * Serves both as the slider's middle position and as the smallest span for whole numbers.
   */
  private static final BigDecimal HALF = BigDecimal.valueOf(50);
  private final PsiFile myFile;

  public NumericLiteralAdjuster(PsiElement literal) {
    super(literal);
    // The file is captured once here so that sync can reach the document and project on every
    // later change.
    myFile = literal.getContainingFile();
  }

  @Override
  protected BigDecimal valueFromString(String text) {
    // BigDecimal keeps the scale of the text, so "1.50" has scale 2, and that scale later fixes
    // the step precision of the mapper.
    return new BigDecimal(text);
  }

  @Override
  protected String valueToString(BigDecimal newValue) {
    // toPlainString never uses exponent notation, so a value such as 1E+3 is written back as
    // "1000".
    return newValue.toPlainString();
  }

  /** The changed text goes to the running application, as any edit of the file does. */
  @Override
  protected void sync(BigDecimal newValue) {
    // Commits the edited document so the PSI file reflects the new text before the change is
    // announced to the synchronizer.
    PsiDocumentManager.getInstance(myFile.getProject()).commitDocument(PsiDocumentManager.getInstance(myFile.getProject()).getDocument(myFile));
    FileBasedSynchronizer.filesChanged(List.of(myFile));
  }

  @Override
  protected Mapper<BigDecimal> createMapper(BigDecimal value) {
    // For 10 (scale 0) the span is max(10, 50) = 50; for 0.5 (scale 1) it is max(0.5, 1) = 1; for
    // 200 it is 200 itself.
    BigDecimal span = value.abs().max(value.scale() == 0 ? HALF : BigDecimal.ONE);
    return new Mapper<>() {
      @Override
      public BigDecimal getRealValue(int sliderValue) {
        // With value 10 and span 50, slider 100 gives 10 + 50·50/50 = 60 and slider 0 gives -40.
        // With 0.5 and span 1, slider 75 gives 0.5 + 25/50 = 1.0, rounded to one decimal.
        return value.add(span.multiply(BigDecimal.valueOf(sliderValue - 50)).divide(HALF, value.scale(), RoundingMode.HALF_UP));
      }

      @Override
      public int getSliderValue(BigDecimal realValue) {
        // This is the inverse of getRealValue. With value 10 and span 50, the value 35 gives
        // 25·50/50 + 50 = 75. Values beyond the span are clamped, so 200 gives 100 rather than
        // 430.
        int slider = realValue.subtract(value).multiply(HALF).divide(span, 0, RoundingMode.HALF_UP).intValue() + 50;
        return Math.max(0, Math.min(100, slider));
      }
    };
  }
}
