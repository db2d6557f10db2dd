/*
 * Exercises type evaluation, completion variants, inheritance queries, generic substitution and
 * TypeScript class structure on files built from text. A "|" marks the element under test. at
 * parses the text as ES6 or TypeScript and returns the innermost element of the requested class at
 * the marker, and typeOf and variants build on it. variants walks the scopes for unqualified
 * references and adds every symbol with a namespace in the file, then marks partial matches with
 * "?".
 */
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.codeInsight.completion.PrioritizedLookupElement;
import com.intellij.codeInsight.lookup.LookupItem;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptClass;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.impl.JSFileImpl;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import org.junit.jupiter.api.Test;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class JSResolveTest {
  /** The element of the class at "|" in a file made from the text (TypeScript when ts). */
  private static <T extends PsiElement> T at(String text, boolean ts, Class<T> aClass) {
    // A new project rooted at the temp dir for each call.
    PsiFile file = JSFileImpl.createFromText(new Project(System.getProperty("java.io.tmpdir")), text.replace("|", ""),
                                             ts ? JavaScriptSupportLoader.TYPESCRIPT : JavaScriptSupportLoader.ECMA_SCRIPT_6);
    // The marker's index in the text is also its offset after removal, because nothing before it
    // changes; strict false lets the element at the marker count itself.
    return PsiTreeUtil.getParentOfType(file.findElementAt(text.indexOf('|')), aClass, false);
  }

  private static String typeOf(String text, boolean ts) {
    JSType type = JSResolveUtil.getExpressionJSType(at(text, ts, JSExpression.class));
    // Null when no type could be evaluated.
    return type == null ? null : type.getTypeText();
  }

  private static String names(Collection<? extends JSQualifiedNamedElement> elements) {
    // Sorted, so the order of the collection does not affect the compared string.
    return elements.stream().map(JSQualifiedNamedElement::getQualifiedName).sorted().collect(Collectors.joining(","));
  }

  @Test
  void typeOfExpression() {
    assertEquals("number", typeOf("var x = 1; |x", false));
    assertEquals("string", typeOf("var s = 'ab'; |s", false));
    // The marker sits on "(", so the innermost expression is the whole call, whose type is f's
    // return type.
    assertEquals("number", typeOf("function f() { return 1; } f|()", false));
    assertEquals("Foo", typeOf("class Foo {} |new Foo()", false));
    String literals = "var o = {a: 1, s: 'x', f: function() { return 2; }};\nvar arr = ['a', 'b'];\n";
    assertEquals("string", typeOf(literals + "o.|s;", false));
    assertEquals("number", typeOf(literals + "o.f|();", false));
    // The marker sits on "[", so the indexed access is evaluated, giving the element type string.
    assertEquals("string", typeOf(literals + "arr|[0];", false));
  }

  @Test
  void operatorsAndNestedLiteral() {
    String text = "var o = {inner: {x: 1}, n: 2};\nvar s = 'a';\nvar q = s ? 1 : 2;\n";
    assertEquals("number", typeOf(text + "|q;", false));
    // typeof yields string and delete yields boolean, whatever their operands.
    assertEquals("string", typeOf(text + "|typeof s;", false));
    assertEquals("boolean", typeOf(text + "|delete o.x;", false));
    assertEquals("number", typeOf("async function g(p: Promise<number>) { return |await p; }", true));
    // The type of x is found through two levels of nested literal.
    assertEquals("number", typeOf(text + "o.inner.|x;", true));
  }

  /** Foo.prototype.run is an instance member of Foo, Foo.count a static one. */
  @Test
  void prototypeAndStaticAssignmentsAreMembers() {
    String text = "function Foo() {}\nFoo.prototype.run = function() { return 1; };\nFoo.count = 2;\nvar f = new Foo();\n";
    assertEquals("number", typeOf(text + "f.run|();", false));
    // An instance sees only the prototype member run, while Foo itself sees only count.
    assertEquals(List.of("run"), variants(text + "f.|"));
    assertEquals(List.of("count"), variants(text + "Foo.|"));
  }

  @Test
  void typedDeclarationWinsOverInitializerAndUntypedIsAny() {
    assertEquals("string", typeOf("let y: string = g(); |y", true));
    // Without an annotation, and with the initializer's type unknown, the type is any.
    assertEquals("any", typeOf("let z = g(); |z", true));
    // A plain function used with new also gives the type Foo.
    assertEquals("Foo", typeOf("function Foo() {} |new Foo()", false));
  }

  /** Overloads are each resolve result; a result with no type adds no any once another one had a type. */
  @Test
  void overloadedRecursiveImplementationKeepsTheDeclaredType() {
    // The recursive call in the implementation has no type of its own, yet the overload's number
    // is kept.
    assertEquals("number", typeOf("function f(a: string): number;\nfunction f(a: any) { return f(a); }\nf|('a');", true));
  }

  private static List<String> variants(String text) {
    return variants(text, false);
  }

  private static List<String> variants(String text, boolean ts) {
    // The marker is replaced by "|xyz", so "o.|" becomes "o.xyz" and the reference has a name that
    // starts at the marker.
    JSReferenceExpression reference = at(text.replace("|", "|xyz"), ts, JSReferenceExpression.class);
    VariantsProcessor processor = new VariantsProcessor(null, reference.getContainingFile(), reference, BaseJSSymbolProcessor.MatchMode.Strict);
    // Only unqualified references walk up the scopes; qualified ones rely on the symbols added
    // below.
    if (reference.getQualifier() == null) JSResolveUtil.treeWalkUp(processor, reference, reference.getParent(), reference);
    for (JSPsiElementBase symbol : PsiTreeUtil.findChildrenOfType(reference.getContainingFile(), JSPsiElementBase.class)) {
      // Symbols without a namespace are skipped.
      if (symbol.getNamespace() != null) processor.doAdd(symbol);
    }
    // a partial match (of another type, or in a global lookup) is marked ?
    return processor.getFinalResults().stream().map(e -> e.getLookupString() + (VariantsProcessor.wasCompleteMatch(
      e instanceof LookupItem ? ((LookupItem<?>)e).getPriority() : ((PrioritizedLookupElement)e).getPriority()) ? "" : "?"))
      .collect(Collectors.toList());
  }

  @Test
  void variantsOfQualifierType() {
    // a and b from o's literal are complete matches, while m and s come only from class A and are
    // marked "?".
    assertEquals(List.of("a", "b", "m?", "s?"), variants("var o = {a: 1, b: ''};\nclass A { m() {} static s() {} }\no.|"));
    // two definitions of one name tie and merge into one variant
    assertEquals(List.of("x", "y", "inner?"), variants("var a = {inner: {x: 1, y: 2}}; var b = {inner: {x: 3}};\na.inner.|"));
    // a Function (or Object) allows any property, so those assigned to the name are offered
    assertEquals(List.of("foo"), variants("let o: Function;\no.foo = 1;\no.|", true));
  }

  @Test
  void objectLiteralMembersVersusClassInstanceMembers() {
    String text = "var o = {a: 1};\nclass A { m() {} static s() {} }\n";
    // An instance offers only the method m, and the class itself only the static s.
    assertEquals(List.of("m"), variants(text + "new A().|"));
    assertEquals(List.of("s"), variants(text + "A.|"));
    // Inside the function the parameter p comes first, then the globals o, A and g, all marked
    // "?".
    assertEquals(List.of("p?", "o?", "A?", "g?"), variants(text + "function g(p) { |"));
  }

  @Test
  void supersSubclassesAndOverrides() {
    String text = "class A { m() {} }\nclass B extends A { m|() {} }\nclass C extends B {}";
    JSFunction m = at(text, false, JSFunction.class);
    // The method's parent is class B.
    JSClass b = (JSClass)m.getParent();
    assertEquals("A", names(JSInheritanceUtil.findAllParentsForClass(b, true)));
    assertEquals("C", names(JSInheritanceUtil.findDirectSubClasses(b, false)));
    // The first name is the child class and the second the parent, so swapping them gives false.
    assertTrue(JSInheritanceUtil.isParentClass("B", "A", b) && !JSInheritanceUtil.isParentClass("A", "B", b));
    assertEquals("A.m", names(JSInheritanceUtil.findNearestOverriddenMembers(m, true)));
    JSClass c = JSInheritanceUtil.findDirectSubClasses(b, false).iterator().next();
    // C declares no m, so the lookup finds the one inherited from B, the nearest class up the
    // chain.
    assertEquals("B.m", JSInheritanceUtil.findMember("m", c, JSInheritanceUtil.SearchedMemberType.Methods, null, true).getQualifiedName());
  }

  @Test
  void overriddenVersusImplemented() {
    JSFunction m = at("interface I { m(): void; }\nclass A { m() {} }\nclass B extends A implements I { m|() {} }", true, JSFunction.class);
    // Only the method in a class counts as overridden; the interface method is reported as
    // implemented instead.
    assertEquals("A.m", names(JSInheritanceUtil.findNearestOverriddenMembers(m, true)));
    assertEquals("I.m", names(JSInheritanceUtil.findImplementedMethods(m)));
    // The topmost overridden method is A.m, not the interface method I.m.
    assertEquals("A.m", names(List.of(JSInheritanceUtil.findTopOverriddenMethod(m))));
  }

  @Test
  void genericArgumentSubstituted() {
    JSCallExpression call = at("function id<T>(x: T): T { return x; }\n|id(1);", true, JSCallExpression.class);
    JSFunction id = (JSFunction)((JSReferenceExpression)call.getMethodExpression()).resolve();
    assertEquals("T", id.getReturnType().getTypeText());
    // T is substituted from the argument 1, giving number.
    assertEquals("number", JSGenericTypesEvaluator.getInstance().evaluateGenerics(id.getReturnType(), call.getMethodExpression(), id).getTypeText());
    call = at("function pair<T>(a: T, b: T): T { return a; }\nlet n: number;\nlet s: string;\n|pair(n, s);", true, JSCallExpression.class);
    JSFunction pair = (JSFunction)((JSReferenceExpression)call.getMethodExpression()).resolve();
    List<String> errors = new java.util.ArrayList<>();
    // Arguments of type number and string for the same T are reported through the callback as
    // incompatible.
    JSGenericTypesEvaluator.getInstance().evaluateGenerics(pair.getReturnType(), call.getMethodExpression(), pair, errors::add);
    assertEquals(List.of("Incompatible types for generic parameter T: number, string"), errors);
  }

  @Test
  void classTypeArgumentSubstitutedThroughQualifier() {
    String box = "class Box<T> { v: T; get(): T { return this.v; } }\nlet b: Box<string>;\n";
    // T comes from the qualifier's declared type Box<string>.
    assertEquals("string", typeOf(box + "b.get|();", true));
    // A return type of T[] becomes number[].
    assertEquals("number[]", typeOf("function wrap<T>(x: T): T[] { return [x]; }\nwrap|(1);", true));
  }

  @Test
  void typeScriptClassConstructorsOverloadsAndReadonly() {
    TypeScriptClass c = at("class |C extends B {\n  readonly r = 1;\n  n = 2;\n  constructor(a: string);\n  constructor(private a: any) {}\n" +
                           "  f(x: string): void;\n  f(x: any) {}\n}\nclass B {}", true, TypeScriptClass.class);
    // Both constructors are returned in source order: the overload declaration, then the
    // implementation.
    JSFunction[] constructors = c.getConstructors();
    assertEquals(2, constructors.length);
    assertTrue(((TypeScriptFunction)constructors[0]).isOverloadDeclaration() && !((TypeScriptFunction)constructors[1]).isOverloadDeclaration());
    assertEquals(1, ((TypeScriptFunction)constructors[1]).getOverloadDeclarations().size());
    // Child variables give the fields r and n in order, with readonly r reported as const; the
    // parameter property a is not among them.
    List<String> members = c.getMembers().iterator().hasNext() ? PsiTreeUtil.getChildrenOfTypeAsList(c, JSVariable.class).stream()
      .map(v -> v.getName() + (v.isConst() ? " const" : "")).collect(Collectors.toList()) : List.of();
    assertEquals(List.of("r const", "n"), members);
    List<String> all = new java.util.ArrayList<>();
    c.getMembers().forEach(e -> all.add(e.getName()));
    // getMembers lists the fields, both constructors, the parameter property a and both f
    // signatures, in source order.
    assertEquals(List.of("r", "n", "constructor", "a", "constructor", "f", "f"), all);
    // C's superclass B is a class, so there are none; D extends the function F, which is found.
    assertTrue(c.getIndirectSuperConstructors().isEmpty());
    TypeScriptClass d = at("class |D extends F {}\nfunction F() {}", true, TypeScriptClass.class);
    // The cast is needed because names takes qualified named elements.
    assertEquals("F", names(d.getIndirectSuperConstructors().stream().map(f -> (JSQualifiedNamedElement)f).collect(Collectors.toList())));
  }
}
