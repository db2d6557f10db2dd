/*
 * Converts a constructor function and the assignments hung off it into an ES6 class. Callers first
 * feed it assignments through addChildRecursively and get/set object literals through
 * processDefineProperty, so that prototype members, static values, accessor pairs and nested
 * constructor functions are sorted into separate collections. Nested function-valued statics get
 * child convertors of their own, and convertChildContainersToStaticDeclarations can fold back into
 * plain statics those that gathered nothing class-like. generate must come last: it builds the
 * class and constructor first, because every later insertion uses myClazz, myConstructor and the
 * moving anchor myLastAdded.
 */
package com.intellij.lang.javascript.refactoring.convertToClass;

import com.intellij.lang.ecmascript6.psi.ES6Class;
import com.intellij.lang.ecmascript6.psi.ES6FunctionProperty;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.documentation.JSDocumentationUtils;
import com.intellij.lang.javascript.intentions.JSFunctionsHelper;
import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSExpressionStatement;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.JSParameterList;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSSourceElement;
import com.intellij.lang.javascript.psi.JSStatement;
import com.intellij.lang.javascript.psi.JSThisExpression;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.lang.javascript.psi.util.JSClassUtils;
import com.intellij.lang.javascript.validation.fixes.BaseCreateMethodsFix;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.Convertor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSItemToClassConvertor {
  /**
   * Reference name that marks an instance member path such as Foo.prototype.m.
   */
  public static final String PROTOTYPE = "prototype";
  @NotNull
  private final JSFunction myFunction;
  /**
   * When set, replaces the function's own name as the name of a top-level class.
   */
  @Nullable private String myFunctionName;

  /**
   * Assignment whose initializer is this function, for a nested convertor; null for the top-level
   * one.
   */
  @Nullable
  private final JSAssignmentExpression myParentAssignment;
  /**
   * Nested convertors produce an anonymous class expression, top-level ones a named class
   * declaration.
   */
  private final boolean myNested;

  /**
   * Non-function statics recorded here are only exposed through getStaticDeclarations; generate
   * does not emit them.
   */
  private Set<JSAssignmentExpression> myStaticDeclarations = new HashSet<JSAssignmentExpression>();
  private Set<JSAssignmentExpression> myMemberDeclarations = new HashSet<JSAssignmentExpression>();
  /**
   * Property name to its get/set literal; the static map below holds the same for non-prototype
   * targets.
   */
  private Map<String, JSObjectLiteralExpression> myMemberProps = new HashMap<String, JSObjectLiteralExpression>();
  private Map<String, JSObjectLiteralExpression> myStaticProps = new HashMap<String, JSObjectLiteralExpression>();
  /**
   * Keyed by the static name, so Foo.Bar = function() {} is stored under "Bar" and later becomes a
   * nested class.
   */
  private final Map<String, JSItemToClassConvertor> myChildConvertors;

  /**
   * Insertion anchor: each generated member is added right after the previous one, so members keep
   * the order they are generated in.
   */
  private JSFunction myLastAdded;
  private ES6Class myClazz;
  private JSFunction myConstructor;
  /**
   * Whole "prototype = {...}" assignments, deleted at the end of generate once their members have
   * been moved out.
   */
  private final List<JSAssignmentExpression> myRemoveOld;
  public JSItemToClassConvertor(@NotNull JSFunction function, JSAssignmentExpression assignment) {
    myFunction = function;
    myParentAssignment = assignment;
    myNested = myParentAssignment != null;
    myChildConvertors = new HashMap<String, JSItemToClassConvertor>();
    myRemoveOld = new ArrayList<JSAssignmentExpression>();
  }

  public JSItemToClassConvertor setFunctionName(@Nullable String functionName) {
    myFunctionName = functionName;
    return this;
  }

  /**
   * Walks one reference segment at a time: a "prototype" segment with no further reference around
   * it records an instance accessor, a non-prototype name standing alone records a static
   * accessor, and a name followed by more segments is handed to that name's child convertor. It
   * returns false and records nothing if the literal is not a pure get/set pair, or if no child
   * convertor matches.
   */
  public boolean processDefineProperty(@NotNull JSReferenceExpression reference, @NotNull String name, @NotNull JSObjectLiteralExpression literal) {
    if (getGetSet(literal) == null) return false;
    String referenceName = reference.getReferenceName();
    if (referenceName == null) return false;
    if (PROTOTYPE.equals(referenceName)) {
      if (reference.getParent() instanceof JSReferenceExpression) {
        return false;
      }
      else {
        myMemberProps.put(name, literal);
        return true;
      }
    } else {
      if (reference.getParent() instanceof JSReferenceExpression) {
        JSItemToClassConvertor convertor = myChildConvertors.get(referenceName);
        if (convertor == null) return false;
        return convertor.processDefineProperty((JSReferenceExpression)reference.getParent(), name, literal);
      }
      else {
        myStaticProps.put(name, literal);
        return true;
      }
    }
  }

  /**
   * Classifies an assignment by the segment after this convertor's name: Foo.x = ... becomes a
   * static child, Foo.prototype = {...} is split into members, Foo.prototype.m = ... becomes a
   * member, and Foo.Bar.m = ... recurses into the child convertor for Bar.
   */
  public boolean addChildRecursively(@NotNull JSReferenceExpression reference, @NotNull JSAssignmentExpression assignment) {
    String referenceName = reference.getReferenceName();
    if (referenceName == null) return false;
    PsiElement parent = reference.getParent();
    if (isDefinitionInAssignment(parent)) {
      if (PROTOTYPE.equals(referenceName)) {
        return addPrototypeChildren(assignment);
      }
      return addStaticChild(referenceName, assignment);
    } else if (parent instanceof JSReferenceExpression) {
      if (PROTOTYPE.equals(referenceName)) {
        return addMemberChild(assignment, reference);
      }

      JSItemToClassConvertor convertor = myChildConvertors.get(referenceName);
      if (convertor == null) return false;
      return convertor.addChildRecursively((JSReferenceExpression)parent, assignment);
    }

    return false;
  }

  /**
   * The first pass rejects the whole literal before any tree change if a non-method property has
   * no value. Each property then becomes its own "prototype.name = value;" statement placed before
   * the original, so {m() {}, x: 1} yields prototype.m = function() {} and prototype.x = 1. The
   * original is queued for removal only if every generated assignment was accepted.
   */
  private boolean addPrototypeChildren(@NotNull JSAssignmentExpression assignment) {
    if (assignment.getDefinitionExpression() != null
        && assignment.getDefinitionExpression().getInitializer() instanceof JSObjectLiteralExpression) {
      JSObjectLiteralExpression initializer = (JSObjectLiteralExpression) assignment.getDefinitionExpression().getInitializer();
      JSProperty[] properties = initializer.getProperties();
      for (JSProperty property: properties) if (!(property instanceof ES6FunctionProperty) && property.getValue() == null) return false;
      boolean success = true;
      for (JSProperty property: properties) {
        JSExpressionStatement statement =
          JSChangeUtil.createStatementFromText(myFunction.getProject(), "prototype." + property.getName() + "= 1;")
            .getPsi(JSExpressionStatement.class);
        JSStatement baseStatement = PsiTreeUtil.getParentOfType(assignment, JSStatement.class);
        // addBefore returns the inserted copy, so the statement is reassigned to work on the
        // element that is in the tree.
        statement = (JSExpressionStatement)baseStatement.getParent().addBefore(statement, baseStatement);
        moveJSDoc(property, statement);
        JSAssignmentExpression expression = (JSAssignmentExpression)statement.getExpression();
        PsiElement replacement;
        if (property instanceof ES6FunctionProperty) {
          replacement = JSFunctionsHelper.createAnonymousFunction(myFunction.getProject(), (ES6FunctionProperty)property);
        } else {
          replacement = property.getValue();
        }
        expression.getDefinitionExpression().getInitializer().replace(replacement);
        // The first child of the target prototype.name is the prototype qualifier, which
        // addMemberChild expects.
        JSReferenceExpression prototypeReference = (JSReferenceExpression)expression.getDefinitionExpression().getExpression().getFirstChild();
        success &= addMemberChild(expression, prototypeReference);
      }
      if (success) myRemoveOld.add(assignment);
      return success;
    }
    return false;
  }

  /**
   * True when the reference is the target on the left side of an assignment.
   */
  private static boolean isDefinitionInAssignment(PsiElement parent)
  {
    return parent instanceof JSDefinitionExpression && parent.getParent() instanceof JSAssignmentExpression;
  }

  /**
   * Only a direct prototype.name target is accepted; deeper chains such as prototype.a.b, or a
   * prototype.name that is not itself assigned, return false.
   */
  public boolean addMemberChild(@NotNull JSAssignmentExpression assignment, @NotNull JSReferenceExpression prototypeReference) {
    assert PROTOTYPE.equals(prototypeReference.getReferenceName());
    PsiElement parent = prototypeReference.getParent();
    if (parent instanceof JSReferenceExpression) {
      PsiElement grand = parent.getParent();
      if (isDefinitionInAssignment(grand)) {
        myMemberDeclarations.add(assignment);
        return true;
      }
    }
    return false;
  }

  /**
   * A function-expression value gets a child convertor so it can become a nested class, and any
   * other value is a plain static. A later assignment under the same name replaces the earlier
   * child convertor in the map.
   */
  public boolean addStaticChild(@NotNull String referenceName, @NotNull JSAssignmentExpression assignment) {
    if (assignment.getDefinitionExpression() != null
        && assignment.getDefinitionExpression().getInitializer() instanceof JSFunctionExpression) {
      myChildConvertors.put(referenceName,
                            new JSItemToClassConvertor((JSFunction)assignment.getDefinitionExpression().getInitializer(), assignment));
    }
    else {
      myStaticDeclarations.add(assignment);
    }
    return true;
  }

  /**
   * A child stays a plain static only if it collected no members, children or accessors and its
   * function never uses this.
   */
  public boolean canBeConvertedToStaticDeclaration() {
    if (!myMemberDeclarations.isEmpty() || !myChildConvertors.isEmpty() || !myMemberProps.isEmpty() || !
      myStaticProps.isEmpty()) {
      return false;
    }
    return PsiTreeUtil.findChildOfType(myFunction, JSThisExpression.class) == null;
  }

  /**
   * Depth-first, so grandchildren are folded before the child's own check. The iterator's remove
   * keeps the map consistent while it is being iterated.
   */
  public void convertChildContainersToStaticDeclarations() {
    Iterator<Map.Entry<String, JSItemToClassConvertor>> iterator = myChildConvertors.entrySet().iterator();
    while (iterator.hasNext()) {
      Map.Entry<String, JSItemToClassConvertor> next = iterator.next();
      JSItemToClassConvertor convertor = next.getValue();
      convertor.convertChildContainersToStaticDeclarations();
      if (convertor.canBeConvertedToStaticDeclaration()) {
        myStaticDeclarations.add(convertor.getParentAssignment());
        iterator.remove();
      }
    }
  }

  public void generate() {
    createClassWithConstructor();
    // Members are sorted into source order; the accessor maps and child map below are hash maps,
    // so those come out in no fixed order.
    for (JSAssignmentExpression declaration : orderDeclarations(myMemberDeclarations)) {
      addFunction(declaration, false);
    }
    for (Map.Entry<String, JSObjectLiteralExpression> entry : myMemberProps.entrySet()) {
      addProperty(entry.getKey(), entry.getValue(), false);
    }
    for (Map.Entry<String, JSObjectLiteralExpression> entry : myStaticProps.entrySet()) {
      addProperty(entry.getKey(), entry.getValue(), true);
    }
    for (Map.Entry<String, JSItemToClassConvertor> entry : myChildConvertors.entrySet()) {
      JSItemToClassConvertor convertor = entry.getValue();
      convertor.generate();
      // Each nested class replaces the function expression in its parent assignment, so Foo.Bar =
      // function() {} becomes Foo.Bar = class {...}.
      convertor.getParentAssignment().getDefinitionExpression().getInitializer().replace(convertor.getClazz());
    }
    // Removal comes last, after the statements split out of each literal have been turned into
    // members.
    for (JSAssignmentExpression expression: myRemoveOld) {
      JSConvertToClassProcessor.removeExpression(expression);
    }
  }

  /**
   * Adds the getter and then the setter after the anchor, carrying over each doc comment, and
   * finally removes the call expression that contained the literal.
   */
  private void addProperty(String key, JSObjectLiteralExpression value, boolean isStatic) {
    Pair<FunctionInfo, FunctionInfo> pair = getGetSet(value);
    if (pair == null) return;
    if (pair.getFirst() != null) {
      JSFunction getter = JSFunctionsHelper.createGetter(myFunction.getProject(), pair.getFirst().getFunction(), key, isStatic);
      myLastAdded = (JSFunction)myClazz.addAfter(getter, myLastAdded);
      PsiComment comment = pair.getFirst().getComment();
      if (comment != null) {
        moveJSDoc(comment, (PsiElement)myLastAdded);
      }
    }
    if (pair.getSecond() != null) {
      JSFunction setter = JSFunctionsHelper.createSetter(myFunction.getProject(), pair.getSecond().getFunction(), key, isStatic);
      myLastAdded = (JSFunction)myClazz.addAfter(setter, myLastAdded);
      PsiComment comment =pair.getSecond().getComment();
      if (comment != null) {
        moveJSDoc(comment, (PsiElement)myLastAdded);
      }

    }
    JSCallExpression call = PsiTreeUtil.getParentOfType(value, JSCallExpression.class);
    JSConvertToClassProcessor.removeExpression(call);
  }

  /**
   * Pairs an accessor function with the doc comment that was above its property.
   */
  private static class FunctionInfo {
    private final JSFunction myFunction;
    private final PsiComment myComment;

    public FunctionInfo(JSFunction function, PsiComment comment) {
      myFunction = function;
      myComment = comment;
    }

    public JSFunction getFunction() {
      return myFunction;
    }

    public PsiComment getComment() {
      return myComment;
    }
  }

  /**
   * Accepts at most two properties, each named get or set; any other name returns null. A property
   * yields a function only if it is a method or has a function value. For example {get: function()
   * {}, enumerable: true} returns null, {set: 5} also returns null because neither function was
   * found, and a repeated "get" keeps the last one.
   */
  @Nullable
  private Pair<FunctionInfo, FunctionInfo> getGetSet(JSObjectLiteralExpression object) {
    JSProperty[] properties = object.getProperties();
    if (properties.length > 2) return null;
    JSFunction get = null;
    JSFunction set = null;
    PsiComment getComment = null;
    PsiComment setComment = null;
    Convertor<JSProperty, JSFunction> functionGetter = new Convertor<JSProperty, JSFunction>() {

      @Override
      public JSFunction convert(JSProperty o) {
        if (o instanceof ES6FunctionProperty) return (JSFunction)o;
        return o.getValue() instanceof JSFunction ? (JSFunction)o.getValue() : null;
      }
    };
    for (JSProperty property : properties) {
      PsiComment docComment = JSDocumentationUtils.findDocComment(property);
      if ("get".equals(property.getName())) {
        get = functionGetter.convert(property);
        getComment = docComment;
      }
      else if ("set".equals(property.getName())) {
        set = functionGetter.convert(property);
        setComment = docComment;
      }
      else {
        return null;
      }
    }
    if (get == null && set == null) return null;
    return Pair.create(get == null ? null :new FunctionInfo(get, getComment), set == null ? null : new FunctionInfo(set, setComment));
  }

  /**
   * Orders by file URL, then by start offset within a file, so members follow their source
   * position instead of hash-set order.
   */
  private static List<JSAssignmentExpression> orderDeclarations(Set<JSAssignmentExpression> set) {
    List<JSAssignmentExpression> result = new ArrayList<JSAssignmentExpression>(set);
    Collections.sort(result, new Comparator<JSAssignmentExpression>() {
      public int compare(JSAssignmentExpression o1, JSAssignmentExpression o2) {
        if (!o1.getContainingFile().equals(o2.getContainingFile())) {
          return o1.getContainingFile().
            getVirtualFile().getUrl().
            compareTo(o2.getContainingFile().
            getVirtualFile().getUrl());
        }
        return new Integer(o1.getTextRange().getStartOffset()).compareTo(o2.getTextRange().getStartOffset());
      }
    });
    return result;
  }

  private void createClassWithConstructor() {
    Project project = myFunction.getProject();
    // A nested class is taken from the initializer of a throwaway "var a = class {};" so it has no
    // name.
    if (myNested) {
      JSVarStatement statement =
        JSChangeUtil.createStatementFromText(project, "var a = class {};", JavaScriptSupportLoader.ECMA_SCRIPT_6).getPsi
          (JSVarStatement.class);
      JSExpression initializer = statement.getVariables()[0].getInitializer();
      assert initializer instanceof ES6Class;
      myClazz = (ES6Class)initializer;
    } else {
      String name = myFunctionName != null ? myFunctionName : myFunction.getName();
      PsiFile dummy =
        JSChangeUtil.createJSFileFromText(project, "class " + name + "{}", JavaScriptSupportLoader.ECMA_SCRIPT_6);
      assert dummy.getFirstChild() instanceof ES6Class;
      myClazz = (ES6Class)dummy.getFirstChild();
    }

    // The constructor starts with an empty parameter list and body, which are then filled from the
    // original function.
    String constructorTemplateText = JSClassUtils.createConstructorSignatureForClass(myClazz, true)  + "() {}";
    myConstructor = JSChangeUtil.createClassMemberFromText(project, constructorTemplateText, JavaScriptSupportLoader
      .ECMA_SCRIPT_6).getPsi(JSFunction.class);
    assert myConstructor.getParameterList() != null;
    if (myFunction.getParameterList() != null) {
      JSFunctionsHelper.moveParameters(myFunction, myConstructor);
    }
    JSFunctionsHelper.moveFunctionBody(myFunction, myConstructor);

    myConstructor = (JSFunction)BaseCreateMethodsFix.addMethodToClassWithoutAnchor(myClazz,
                                                                                   JavaScriptSupportLoader.ECMA_SCRIPT_6, myConstructor,
                                                                                   null);
    // The constructor becomes the first anchor, so methods and accessors follow it.
    myLastAdded = myConstructor;
    moveJSDoc(myFunction, myConstructor);
  }

  /**
   * A function value becomes a class method, while any other value becomes "this.name = value;" in
   * the constructor; for example prototype.count = 0 turns into this.count = 0. Either way the
   * source declaration is deleted afterwards.
   */
  private void addFunction(JSAssignmentExpression assignment, boolean isStatic) {
    Project project = assignment.getProject();
    JSExpression expression = assignment.getDefinitionExpression().getExpression();
    if (!(expression instanceof JSReferenceExpression)) return;
    String newName = ((JSReferenceExpression)expression).getReferenceName();
    JSExpression initializer = assignment.getDefinitionExpression().getInitializer();
    if (initializer instanceof JSFunctionExpression) {
      JSFunction method =
        JSChangeUtil.createClassMemberFromText(project, (isStatic ? "static " : "") + newName + "() {}",
                                               JavaScriptSupportLoader.ECMA_SCRIPT_6).getPsi(JSFunction.class);
      JSParameterList parameters = ((JSFunctionExpression)initializer).getParameterList();
      if (parameters != null) {
        JSFunctionsHelper.moveParameters((JSFunctionExpression)initializer, method);
      }
      JSFunctionsHelper.moveFunctionBody((JSFunction)initializer, method);
      myLastAdded = (JSFunction)myClazz.addAfter(method, myLastAdded);
      moveJSDoc(assignment.getParent(), myLastAdded);
    }
    else {
      JSExpressionStatement statement =
        JSChangeUtil.createStatementFromText(project, "this." + newName + "=1;").getPsi(JSExpressionStatement.class);
      assert statement.getExpression() instanceof JSAssignmentExpression;
      JSAssignmentExpression newAssignment = (JSAssignmentExpression)statement.getExpression();
      // A copy is used because the original initializer is deleted with its declaration below.
      newAssignment.getDefinitionExpression().getInitializer().replace(initializer.copy());
      JSSourceElement body = getMethodBody(myConstructor);
      // Inserted before the body's last child, its closing brace, so the statement lands after the
      // moved constructor code.
      statement = (JSExpressionStatement)body.addBefore(statement, body.getLastChild());
      moveJSDoc(assignment.getParent(), statement);
    }
    deleteMovedDeclaration(assignment);
  }

  /**
   * Looks up the doc comment attached to the old element and moves it to the new one.
   */
  private static void moveJSDoc(@NotNull PsiElement oldElement, @NotNull JSElement newElement) {
    PsiComment docComment = JSDocumentationUtils.findDocComment(oldElement);


    moveJSDoc(docComment, (PsiElement)newElement);
  }

  /**
   * Puts a copy of the comment in front of the new element's first child, followed by a newline,
   * or appends it if the element has no children; then deletes the original comment. A null
   * comment does nothing.
   */
  public static void moveJSDoc(PsiComment docComment, @NotNull PsiElement newElement) {
    if (docComment != null) {
      if (newElement.getChildren().length > 0) {
        PsiElement child = newElement.getFirstChild();
        newElement.addBefore(docComment.copy(), child);
        JSChangeUtil.addWs(newElement.getNode(), child.getNode(), "\n");
      }
      else {
        newElement.add(docComment.copy());
      }
      docComment.getParent().deleteChildRange(docComment, docComment);
    }
  }

  /**
   * Deletes the whole statement when the assignment sits directly in one, so no bare semicolon is
   * left behind.
   */
  private static void deleteMovedDeclaration(PsiElement assignment) {
    PsiElement parent = assignment.getParent();
    if (parent instanceof JSStatement) {
      parent.getParent().deleteChildRange(parent, parent);
    }
    else parent.deleteChildRange(assignment, assignment);
  }

  /**
   * Callers rely on the function having exactly one body block.
   */
  private static JSSourceElement getMethodBody(@NotNull JSFunction function) {
    JSSourceElement[] body = function.getBody();
    assert body.length == 1;
    return body[0];
  }

  @Nullable
  public JSAssignmentExpression getParentAssignment() {
    return myParentAssignment;
  }

  /**
   * Exposes the non-function statics, including folded child convertors, for the caller to handle.
   */
  public Set<JSAssignmentExpression> getStaticDeclarations() {
    return myStaticDeclarations;
  }

  public ES6Class getClazz() {
    return myClazz;
  }
}
