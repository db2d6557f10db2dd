// Stand-in for the JavaScript plug-in's PSI helpers.
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.*;
import com.intellij.lang.javascript.psi.ecma6.JSComputedPropertyNameOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSNamedType;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.javascript.psi.types.TypeScriptTypeParser;
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;

public class JSPsiImplUtils {
  /** The => of an arrow function; null for any other function. */
  public static ASTNode isArrowFunction(JSFunction function) {
    return function.getNode().findChildByType(JSKinds.kind("EqualsGreaterThanToken"));
  }

  /**
   * A class's members are in the class; an object literal's properties in what the literal is assigned to; other
   * declarations in the TypeScript namespaces (modules) around them, outermost first, none at the top level of a file.
   */
  public static JSQualifiedName getNamespace(JSQualifiedNamedElement element) {
    PsiElement parent = element.getParent();
    if (parent instanceof JSClass) return JSQualifiedNameImpl.fromQualifiedName(((JSClass)parent).getQualifiedName());
    if (!(parent instanceof JSObjectLiteralExpression)) {
      JSQualifiedNameImpl namespace = null;
      for (; parent != null; parent = parent.getParent()) {
        if (parent instanceof TypeScriptModule) namespace = JSQualifiedNameImpl.prepend(((TypeScriptModule)parent).getName(), namespace);
      }
      return namespace;
    }
    PsiElement owner = parent.getParent();
    if (owner instanceof JSVariable || owner instanceof JSProperty) return JSQualifiedNameImpl.fromQualifiedName(((JSQualifiedNamedElement)owner).getQualifiedName());
    JSExpression target = owner instanceof JSAssignmentExpression ? ((JSAssignmentExpression)owner).getLOperand() : null;
    return target instanceof JSDefinitionExpression ? JSQualifiedNameImpl.fromQualifiedName(((JSDefinitionExpression)target).getQualifiedName()) : null;
  }

  public static String buildQualifiedNameFromNamespaceAndName(JSQualifiedNamedElement element) {
    String name = element.getName();
    JSQualifiedName namespace = element.getNamespace();
    return name == null || namespace == null ? name : namespace.getQualifiedName() + "." + name;
  }

  /** Class members are static or instance members; an object's properties static members of its namespace. */
  public static JSContext getJSContext(JSPsiElementBase element) {
    if (element.getParent() instanceof JSObjectLiteralExpression) return JSContext.STATIC;
    if (!(element.getParent() instanceof JSClass)) return JSContext.UNKNOWN;
    JSAttributeList list = element.getAttributeList();
    return list != null && list.hasModifier(JSAttributeList.ModifierType.STATIC) ? JSContext.STATIC : JSContext.INSTANCE;
  }

  /** The declared return type, else the common type of what the function returns (void when it returns nothing), guessed. */
  public static JSType getReturnType(JSFunctionItem function) {
    JSType declared = TypeScriptTypeParser.getDeclaredType(function);
    if (declared != null || !(function instanceof JSFunction)) return declared;
    JSExpression arrowResult = tryGetArrowFunctionReturnExpression((JSFunction)function);
    Collection<JSExpression> returned = arrowResult != null ? List.of(arrowResult) : JSStubBasedPsiTreeUtil.findReturnedExpressions((JSFunction)function, JSExpression.class);
    if (returned.isEmpty()) return JSNamedType.createType("void", JSTypeSourceFactory.createTypeSource(function), JSContext.INSTANCE);
    JSType type = null;
    for (JSExpression expression : returned) type = JSTypeUtils.getCommonType(type, JSResolveUtil.getExpressionJSType(expression), null);
    return JSTypeUtils.copyWithExplicitlyDeclaredRecursive(type, false);
  }

  /** The name of a function: its identifier, or `constructor`. */
  public static ASTNode findNameIdentifierOfFunction(ASTNode function) {
    ASTNode name = function.findChildByType(JSTokenTypes.IDENTIFIER);
    return name != null ? name : function.findChildByType(JSTokenTypes.CONSTRUCTOR_KEYWORD);
  }

  /** The function an element is or holds: a function, or a variable or property initialized with one. */
  public static JSFunction getPossibleFunction(PsiElement element) {
    if (element instanceof JSFunction) return (JSFunction)element;
    if (element instanceof JSVariable) return ((JSVariable)element).tryGetFunctionExpressionInitializer();
    return element instanceof JSProperty ? ((JSProperty)element).tryGetFunctionInitializer() : null;
  }

  public static JSFunctionItem calculatePossibleFunction(PsiElement element) {
    return getPossibleFunction(element);
  }

  public static JSFunctionItem calculatePossibleFunction(PsiElement element, PsiElement place) {
    return getPossibleFunction(element);
  }

  public static <T extends PsiElement> boolean containsEquivalent(Collection<? extends T> elements, T element) {
    for (T e : elements) if (e.isEquivalentTo(element)) return true;
    return false;
  }

  public static <T extends PsiElement> boolean containsEquivalent(T[] elements, T element) {
    return containsEquivalent(Arrays.asList(elements), element);
  }

  public static boolean containsName(JSClass[] classes, String qName) {
    for (JSClass c : classes) if (qName.equals(c.getQualifiedName())) return true;
    return false;
  }

  /** The function or file whose `this` is in effect at the element. */
  public static PsiElement getExecutionScope(PsiElement element) {
    return PsiTreeUtil.getParentOfType(element, JSExecutionScope.class);
  }

  /** The expression an arrow function without a block returns. */
  public static JSExpression tryGetArrowFunctionReturnExpression(JSFunction function) {
    return isArrowFunction(function) == null || function.getBody().length > 0 ? null : (JSExpression)function.getLastChild();
  }

  public static String getComputedPropertyNameWithoutBrackets(JSComputedPropertyNameOwner owner) {
    PsiElement name = owner.getComputedPropertyName();
    return name == null ? null : StringUtil.unquoteString(name.getText().substring(1, name.getTextLength() - 1).trim());
  }

  /** The value finally assigned: e for `a = b = e`. */
  public static JSExpression getRightmostOperand(JSDefinitionExpression definition) {
    JSExpression value = definition.getInitializer();
    while (value instanceof JSAssignmentExpression) value = ((JSAssignmentExpression)value).getROperand();
    return value;
  }

  public static boolean signatureIsExplicitlyDeclared(JSFunction function) {
    return TypeScriptTypeParser.getDeclaredType(function) != null;
  }
}
