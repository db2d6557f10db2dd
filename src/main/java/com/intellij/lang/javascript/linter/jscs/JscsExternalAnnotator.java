/*
 * Ties JSCS input to JSCS results. One shared batch instance hands out a new JscsExternalRunner
 * per input, so the fix flag and the skip reason belong to each run and are not shared.
 */
package com.intellij.lang.javascript.linter.jscs;

import com.intellij.lang.annotation.ExternalAnnotator;
import com.intellij.lang.javascript.linter.JSLinterAnnotationResult;
import com.intellij.lang.javascript.linter.JSLinterInput;

/**
 * Annotates files with JSCS errors; the batch instance serves runs over whole files, such as the
 * reformat task, through the runners it creates.
 */
public class JscsExternalAnnotator extends ExternalAnnotator<JSLinterInput<JscsState>, JSLinterAnnotationResult<JscsState>> {
  private static final JscsExternalAnnotator BATCH_INSTANCE = new JscsExternalAnnotator();

  public static JscsExternalAnnotator getInstanceForBatchInspection() {
    return BATCH_INSTANCE;
  }

  public JscsExternalRunner createJscsRunner(JSLinterInput<JscsState> input) {
    return new JscsExternalRunner(input);
  }
}
