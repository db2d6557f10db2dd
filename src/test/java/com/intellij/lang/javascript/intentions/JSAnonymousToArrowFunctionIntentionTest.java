/*
 * Tests converting the anonymous function expression at the caret into an arrow function. A lone
 * returned expression becomes the body, parenthesized when it is an object literal or a comma
 * expression. A single parameter loses its parentheses only when it is a plain name. The braces
 * stay when the body has a comment or a statement without effect.
 */
package com.intellij.lang.javascript.intentions;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class JSAnonymousToArrowFunctionIntentionTest {
  private static String convert(String textWithCaret) {
    return new JsFixture(textWithCaret).run(new JSAnonymousToArrowFunctionIntention());
  }

  @Test
  void returnedExpressionBecomesArrowBody() {
    // The single bare parameter a is written without parentheses.
    assertEquals("var f = a=>a + 1;", convert("var f = |function(a) { return a + 1; };"));
    assertEquals("var o = ()=>({a: 1, b: 2});", convert("var o = |function() { return {a: 1, b: 2}; };"));
    assertEquals("var s = ()=>(a, b);", convert("var s = |function() { return a, b; };"));
  }

  @Test
  void parameterBeyondABareNameKeepsItsParentheses() {
    assertEquals("var p = (a = 1)=>a;", convert("var p = |function(a = 1) { return a; };"));
    assertEquals("var q = ({x})=>x;", convert("var q = |function({x}) { return x; };"));
  }

  @Test
  void blockKeptUnlessOneStatementWithEffect() {
    assertEquals("var g = (a, b)=>{ // sum\n  return a + b;\n};", convert("var g = |function(a, b) { // sum\n  return a + b;\n};"));
    // A single call statement becomes the expression body even without return.
    assertEquals("var k = x=>foo(x);", convert("var k = |function(x) { foo(x); };"));
    // A comma expression of names as a statement keeps the block.
    assertEquals("var m = ()=>{ a, b; };", convert("var m = |function() { a, b; };"));
    // An arrow used as the qualifier of a call is wrapped in parentheses.
    assertEquals("x = (()=>1).bind(o);", convert("x = |function() { return 1; }.bind(o);"));
  }

  @Test
  void refusedWhereThisIsUsedOrOutsideTheHead() {
    // Refused (null) when this is used anywhere in the body, even in a nested function, when the
    // caret is not on the function keyword, and when the function has a name.
    assertNull(convert("var h = |function() { return this.x; };"));
    assertNull(convert("var h = |function() { return function() { return this; }; };"));
    assertNull(convert("var h = function() { |return 1; };"));
    assertNull(convert("var n = |function named() { return 1; };"));
  }
}
