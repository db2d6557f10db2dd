/*
 * Tests JSVariableInitializationExtractor on the middle variable of a var list, called directly
 * without an availability check. The declaration splits around b, so a and c keep var statements
 * of their own and b's initializer becomes a plain assignment between them.
 */
package com.intellij.lang.javascript.intentions;

import com.intellij.lang.javascript.psi.JSVariable;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class JSVariableInitializationExtractorTest {
  @Test
  void extractedVariableBecomesAssignmentBetweenRedeclaredRuns() {
    JsFixture fixture = new JsFixture("function f() {\n  var a = 1, |b = g(), c;\n  return a + b;\n}");
    new JSVariableInitializationExtractor(fixture.atCaret(JSVariable.class)).transform();
    assertEquals("function f() {\n  var a = 1;\n  b= g();\n  var c;\n  return a + b;\n}", fixture.file.getText());
  }
}
