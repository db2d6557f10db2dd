/*
 * Tests the quick fix that turns the var statement at the caret into let or const, through
 * JsFixture. Only that statement is converted. A variable written after its declaration, or never
 * used, becomes let, and a used variable that is never written becomes const. A null result means
 * the fix was not available there.
 */
package com.intellij.lang.javascript.intentions;

import com.intellij.lang.javascript.psi.JSVarStatement;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class ES6ConvertVarToLetConstQuickFixTest {
  private static String convert(String textWithCaret) {
    JsFixture fixture = new JsFixture(textWithCaret);
    // atCaret also matches the statement itself when the caret sits on its var keyword.
    return fixture.run(new ES6ConvertVarToLetConstQuickFix(fixture.atCaret(JSVarStatement.class)));
  }

  @Test
  void reassignedVarBecomesLetOtherConst() {
    assertEquals("let a = 1; a = 2; var b = 3; f(b);", convert("|var a = 1; a = 2; var b = 3; f(b);"));
    assertEquals("var a = 1; a = 2; const b = 3; f(b);", convert("var a = 1; a = 2; |var b = 3; f(b);"));
  }

  @Test
  void constNeedsInitializerUseAndNoWrite() {
    // A variable that is never used stays let even though it is never written, since const also
    // needs a use.
    assertEquals("let c = 1;", convert("|var c = 1;"));
    assertEquals("let d = 1; d++;", convert("|var d = 1; d++;"));
    // A statement mixing both kinds is split: e, declared without a value and later assigned, gets
    // its own let line, and g becomes const.
    assertEquals("let e;\nconst g = 2; e = g;", convert("|var e, g = 2; e = g;"));
    assertEquals("let h = 1; h += 2;", convert("|var h = 1; h += 2;"));
  }

  @Test
  void forHeaders() {
    assertEquals("for (let k in o) { f(k); }", convert("for (|var k in o) { f(k); }"));
    // x is used after the loop, so the declaration moves in front of the for and the header keeps
    // only the bare name.
    assertEquals("let x;\nfor (x of xs) {}\nf(x);", convert("for (|var x of xs) {}\nf(x);"));
    assertEquals("for (let i = 0; i < n; i++) { f(i); }", convert("for (|var i = 0; i < n; i++) { f(i); }"));
    // The same happens for a classic for whose index is read after the loop; the header keeps the
    // initializer as an assignment, and the spacing shown is what the fix leaves.
    assertEquals("let i  ;\nfor (i= 0; i < n; i++) {}\nf(i);", convert("for (|var i = 0; i < n; i++) {}\nf(i);"));
  }

  @Test
  void redeclaredVarsBecomeAssignmentsAndHoistingKeepsOrder() {
    // A second var of the same name becomes an assignment, leaving an empty line behind.
    assertEquals("let a = 1;\nf(a);\na= 2;\n\nf(a);", convert("|var a = 1;\nf(a);\nvar a = 2;\nf(a);"));
    // x and y are written before the block that declares them, so their let declarations move to
    // the top of the function body and the var line in the if block is emptied.
    assertEquals("function g() {\n  let x;\n  let y;\n  x = 1;\n  y = 2;\n  if (c) {\n    \n  }\n  return x + y;\n}",
                 convert("function g() {\n  x = 1;\n  y = 2;\n  if (c) {\n    |var x, y;\n  }\n  return x + y;\n}"));
    // Not offered when the var redeclares a parameter or a function, or destructures.
    assertNull(convert("function g(a) { |var a = 1; }"));
    assertNull(convert("|var a = 1; function a() {}"));
    assertNull(convert("|var [a, b] = arr;"));
  }

  @Test
  void commentsStayWithTheDeclarations() {
    assertEquals("let a = 1, // one\n    b = 2;\na++; b++;", convert("|var a = 1, // one\n    b = 2;\na++; b++;"));
    // Comments before and after the statement keep their places around the converted declaration.
    assertEquals("\n// before\nconst a = 1; // after\n\nf(a);", convert("f(a);\n// before\n|var a = 1; // after\n"));
  }
}
