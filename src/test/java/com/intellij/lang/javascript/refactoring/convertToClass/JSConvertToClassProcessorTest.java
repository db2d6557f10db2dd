/*
 * Tests the convert-to-class refactoring, which turns a constructor function and the prototype and
 * `Object.defineProperty` statements around it into class syntax. Each test passes JavaScript with
 * a "|" marker to `convert`. That helper parses the text without the marker, takes the function
 * enclosing the marker's offset, runs the processor on it and returns the whole file's text. The
 * last test also reads the most recently shown usage view on the project to see which statements
 * were left unconverted.
 */
package com.intellij.lang.javascript.refactoring.convertToClass;

import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.impl.JSFileImpl;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.usages.Usage;
import com.intellij.usages.UsageView;
import com.intellij.usages.UsageViewManager;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class JSConvertToClassProcessorTest {
  /**
   * JUnit Jupiter creates a new test instance for each test method, so every test gets its own
   * project rooted at the system temp folder.
   */
  private final Project project = new Project(System.getProperty("java.io.tmpdir"));

  /** Converts the function at "|" as the host runs the refactoring; the text afterwards. */
  private String convert(String textWithCaret) {
    PsiFile file = JSFileImpl.createFromText(project, textWithCaret.replace("|", ""), JavaScriptSupportLoader.ECMA_SCRIPT_6);
    // Removing the marker shifts only the characters after it, so its index in the marked text is
    // still the right offset in the parsed file. For example, in "function |Foo(a)" index 9 falls
    // on "Foo", whose parent function is the constructor.
    JSFunction function = PsiTreeUtil.getParentOfType(file.findElementAt(textWithCaret.indexOf('|')), JSFunction.class);
    new JSConvertToClassProcessor(project, null, function).run();
    // The file's text is read after `run` returns, so the assertions see the converted document.
    return file.getText();
  }

  @Test
  void constructorAndPrototypeMethodBecomeClass() {
    // The constructor body becomes `constructor`, and the `Foo.prototype.bar` assignment becomes
    // method `bar`. The space that separated the two input statements is still there at the end.
    assertEquals("class Foo{\n  constructor(a) {this.a=a;}\n  bar() {return this.a;}\n} ",
                 convert("function |Foo(a){this.a=a;} Foo.prototype.bar=function(){return this.a;};"));
  }

  @Test
  void prototypeObjectGivesMethodsAndConstructorAssignments() {
    // Function-valued and shorthand members of the prototype literal become methods, and the doc
    // comment stays with `bar`. The plain value `n: 5` becomes `this.n=5` in the constructor. The
    // removed prototype statement leaves blank lines behind.
    assertEquals("class Foo{\n  constructor() {this.n=5;}\n  /** Bar. */\nbar(x) { return x; }\n  baz() { return 2; }\n}\n\n\n\n",
                 convert("function |Foo() {}\nFoo.prototype = {\n  /** Bar. */\n  bar: function (x) { return x; },\n" +
                         "  baz() { return 2; },\n  n: 5\n};"));
  }

  @Test
  void functionHeldByVariableOrAssignedBecomesClassInItsPlace() {
    // When the function is held by a `var`, the class replaces the whole declaration.
    assertEquals("class Foo{\n  constructor(a) { this.a = a; }\n  bar() {}\n}\n\n",
                 convert("var Foo = |function (a) { this.a = a; };\nFoo.prototype.bar = function () {};"));
    // With a bare assignment the earlier `var Foo;` stays and the class takes the assignment's
    // place.
    assertEquals("var Foo;\nclass Foo{\n  constructor() {}\n  bar() {}\n}\n\n",
                 convert("var Foo;\nFoo = |function () {};\nFoo.prototype.bar = function () {};"));
  }

  @Test
  void definePropertyAccessorsGoToTheClassTheyAreDefinedOn() {
    // Accessors defined on `Foo.prototype` become instance getters and setters, and those defined
    // on `Foo` itself become static. Accessors defined on `Foo.Bar.prototype` go to the class
    // expression that `Foo.Bar` becomes.
    assertEquals("class Foo{\n  constructor() {}\n  get x(){ return 1; }\n  set x(v){ this.v = v; }\n" +
                 "  static get n(){ return 0; }\n}\n\n\nFoo.Bar = class {\n  constructor() { this._y = 0; }\n  get y(){ return this._y; }\n};\n",
                 convert("function |Foo() {}\n" +
                         "Object.defineProperty(Foo.prototype, \"x\", { get: function () { return 1; }, set: function (v) { this.v = v; } });\n" +
                         "Object.defineProperty(Foo, \"n\", { get() { return 0; } });\n" +
                         "Foo.Bar = function () { this._y = 0; };\n" +
                         "Object.defineProperty(Foo.Bar.prototype, \"y\", { get: function () { return this._y; } });"));
  }

  @Test
  void staticsAndPrototypeObjectsWithoutValuesAreLeftAndListed() {
    // A prototype literal with the shorthand member `a` (no function value) is left unchanged, and
    // so is the static assignment `Foo.s = 1`.
    assertEquals("var a = 1;\nclass Foo{\n  constructor() {}\n}\nFoo.prototype = { bar: function () {}, a };\nFoo.s = 1;",
                 convert("var a = 1;\nfunction |Foo() {}\nFoo.prototype = { bar: function () {}, a };\nFoo.s = 1;"));
    List<UsageView> views = UsageViewManager.getInstance(project).getShownViews();
    assertEquals(List.of("5: Foo.prototype = { bar: function () {}, a };", "6: Foo.s = 1;"),
                 views.get(views.size() - 1).getUsages().stream().map(Usage::toString).toList());
    // Both the `var` form and the plain assignment form must convert the function and list the
    // static `Point.ZERO` as left in place.
    for (String form : List.of("var Point = function", "Point = function")) {
      String text = convert(form + " |(x) { this.x = x; };\nPoint.prototype.len = function () { return 1; };\nPoint.ZERO = 0;");
      assertEquals("class Point{", text.lines().findFirst().orElseThrow());
      // Views are fetched again because each conversion shows a new one, and the last is the one
      // for this run.
      views = UsageViewManager.getInstance(project).getShownViews();
      assertEquals(List.of("7: Point.ZERO = 0;"), views.get(views.size() - 1).getUsages().stream().map(Usage::toString).toList());
    }
  }
}
