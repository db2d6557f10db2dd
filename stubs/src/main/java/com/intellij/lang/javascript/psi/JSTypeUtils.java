// Stand-in for the JavaScript plug-in's JSTypeUtils: making types from text, mapping the types a type is made of,
// generic substitution, and the names and members a type stands for.
package com.intellij.lang.javascript.psi;

import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext;
import com.intellij.lang.javascript.psi.resolve.JSGenericTypesEvaluator;
import com.intellij.lang.javascript.psi.resolve.JSTypeProcessor;
import com.intellij.lang.javascript.psi.types.*;
import com.intellij.lang.javascript.psi.types.primitives.JSBooleanType;
import com.intellij.lang.javascript.psi.types.primitives.JSNumberType;
import com.intellij.lang.javascript.psi.types.primitives.JSObjectType;
import com.intellij.lang.javascript.psi.types.primitives.JSStringType;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class JSTypeUtils {
  private static final ModificationTracker TYPE_INVALIDATION = () -> 0;

  /** Types are not cached here, so nothing invalidates them. */
  public static Object getTypeInvalidationDependency() {
    return TYPE_INVALIDATION;
  }

  public static JSType createType(String text, JSTypeSource source) {
    return createType(text, source, Collections.emptySet());
  }

  /** Parses a type written in TypeScript: unions, arrays, generics, function types, string literals and names. */
  public static JSType createType(String text, JSTypeSource source, Collection<String> genericParameters) {
    if (text == null) return null;
    text = text.trim();
    List<String> options = split(text, '|');
    if (options.size() > 1) {
      List<JSType> types = new ArrayList<>();
      for (String option : options) types.add(createType(option, source, genericParameters));
      return new JSCompositeTypeImpl(source, types);
    }
    int arrow = topLevelIndex(text, "=>");
    // Function types lose their parameters here: "(a: string) => number" becomes a function type
    // with an empty parameter list and a return type named number, unlike the plug-in's type
    // parser, which keeps the parameters and their types.
    if (arrow > 0) return new JSFunctionTypeImpl(source, new ArrayList<>(), createType(text.substring(arrow + 2), source, genericParameters));
    if (text.endsWith("[]")) return new JSArrayTypeImpl(createType(text.substring(0, text.length() - 2), source, genericParameters), source);
    if (text.startsWith("(") && text.endsWith(")")) return createType(text.substring(1, text.length() - 1), source, genericParameters);
    int lt = text.indexOf('<');
    if (lt > 0 && text.endsWith(">")) {
      List<JSType> arguments = new ArrayList<>();
      for (String argument : split(text.substring(lt + 1, text.length() - 1), ',')) arguments.add(createType(argument, source, genericParameters));
      return new JSGenericTypeImpl(source, createType(text.substring(0, lt), source, genericParameters), arguments);
    }
    if (text.startsWith("{") && text.endsWith("}")) return createRecordType(text.substring(1, text.length() - 1), source, genericParameters);
    if (text.length() > 1 && (text.charAt(0) == '"' || text.charAt(0) == '\'')) return new JSStringLiteralTypeImpl(text.substring(1, text.length() - 1), source);
    if (genericParameters.contains(text)) return new JSGenericParameterImpl(text, source);
    if (text.equals("any") || text.equals("*") || text.isEmpty()) return new JSAnyType(source);
    boolean isStatic = text.endsWith("#static");
    return JSNamedType.createType(isStatic ? text.substring(0, text.length() - 7) : text, source, isStatic ? JSContext.STATIC : JSContext.INSTANCE);
  }

  private static int topLevelIndex(String text, String token) {
    int depth = 0;
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if ("<([{".indexOf(c) >= 0) depth++;
      else if (")]}".indexOf(c) >= 0 || c == '>' && (i == 0 || text.charAt(i - 1) != '=')) depth--;
      else if (depth == 0 && text.startsWith(token, i)) return i;
    }
    return -1;
  }

  /** `{a: T; b?: U}`: the members, separated by ; or , (methods and index signatures are left out). */
  private static JSType createRecordType(String members, JSTypeSource source, Collection<String> genericParameters) {
    List<JSRecordType.TypeMember> result = new ArrayList<>();
    for (String part : split(members.replace(';', ','), ',')) {
      int colon = topLevelIndex(part, ":");
      String name = colon < 0 ? "" : part.substring(0, colon).trim();
      boolean optional = name.endsWith("?");
      if (optional) name = name.substring(0, name.length() - 1).trim();
      if (!name.matches("[\\w$]+")) continue;
      result.add(new JSRecordTypeImpl.PropertySignatureImpl(name, createType(part.substring(colon + 1), source, genericParameters), optional, null));
    }
    return new JSRecordTypeImpl(source, result);
  }

  private static List<String> split(String text, char separator) {
    List<String> parts = new ArrayList<>();
    int index;
    while ((index = topLevelIndex(text, String.valueOf(separator))) >= 0) {
      parts.add(text.substring(0, index));
      text = text.substring(index + 1);
    }
    parts.add(text);
    return parts;
  }

  /** Maps the types a type is made of, innermost first, and then the type itself. */
  public static JSType applyCompositeMapping(JSType type, Function<JSType, JSType> mapping) {
    if (type == null) return null;
    if (type instanceof JSTypeBaseImpl) type = ((JSTypeBaseImpl)type).mapChildren(child -> applyCompositeMapping(child, mapping));
    return mapping.apply(type);
  }

  public static JSType applyGenericArguments(JSType type, Map<String, JSType> arguments) {
    return applyGenericArguments(type, arguments, null);
  }

  public static JSType applyGenericArguments(JSType type, Map<String, JSType> arguments, JSGenericTypesEvaluator.GenericErrorReporter reporter) {
    // The reporter is never used, so substitution here reports no generic errors, unlike the
    // plug-in, which hands problems found while applying the arguments to it.
    return applyCompositeMapping(type, t -> t instanceof JSGenericParameterImpl && arguments.get(t.getTypeText()) != null ? arguments.get(t.getTypeText()) : t);
  }

  public static boolean hasGenericParameter(JSType type) {
    boolean[] found = {false};
    applyCompositeMapping(type, t -> {
      found[0] |= t instanceof JSGenericParameterImpl;
      return t;
    });
    return found[0];
  }

  public static JSType copyWithExplicitlyDeclared(JSType type, boolean explicitlyDeclared) {
    if (!(type instanceof JSTypeBaseImpl) || type.getSource().isExplicitlyDeclared() == explicitlyDeclared) return type;
    return ((JSTypeBaseImpl)type).copyWithSource(new JSTypeSource(type.getSource().getSourceElement(), explicitlyDeclared));
  }

  public static JSType copyWithExplicitlyDeclaredRecursive(JSType type, boolean explicitlyDeclared) {
    return applyCompositeMapping(type, t -> copyWithExplicitlyDeclared(t, explicitlyDeclared));
  }

  /** The same type once, any when either is any, else the union of both. */
  public static JSType getCommonType(JSType type1, JSType type2, DialectOptionHolder dialect) {
    if (type1 == null || type2 == null) return type1 == null ? type2 : type1;
    if (type1.isEquivalentTo(type2, null) || type1 instanceof JSAnyType) return type1;
    if (type2 instanceof JSAnyType) return type2;
    List<JSType> types = new ArrayList<>(type1 instanceof JSCompositeTypeImpl ? ((JSCompositeTypeImpl)type1).getTypes() : List.of(type1));
    for (JSType type : types) {
      if (type.isEquivalentTo(type2, null)) return type1;
    }
    types.add(type2);
    return new JSCompositeTypeImpl(type1.getSource(), types);
  }

  /** The element type of an array type (T[] or Array<T>). */
  public static JSType getComponentType(JSType type) {
    if (type instanceof JSArrayTypeImpl) return ((JSArrayTypeImpl)type).getType();
    List<JSType> arguments = getGenericTypeArguments(type);
    return arguments != null && arguments.size() == 1 && "Array".equals(getQualifiedNameMatchingType(type, false)) ? arguments.get(0) : null;
  }

  public static List<JSType> getGenericTypeArguments(JSType type) {
    return type instanceof JSGenericTypeImpl ? ((JSGenericTypeImpl)type).getArguments() : null;
  }

  /** The namespace whose members a value of the type has. */
  public static JSNamespace getNamespaceMatchingType(JSType type, boolean useRecordTypes, boolean useGenerics) {
    String name = getQualifiedNameMatchingType(type, useRecordTypes);
    if (name == null) return null;
    JSContext context = type instanceof JSNamedType ? ((JSNamedType)type).isStaticOrInstance() : JSContext.INSTANCE;
    return new JSNamespaceImpl(JSQualifiedNameImpl.fromQualifiedName(name), context, type.getSource().isExplicitlyDeclared());
  }

  /** The name of the class or namespace a value of the type belongs to: primitives to their wrapper classes. */
  public static String getQualifiedNameMatchingType(JSType type, boolean useRecordTypes) {
    type = getValuableType(type);
    if (type instanceof JSNumberType) return "Number";
    if (type instanceof JSStringType) return "String";
    if (type instanceof JSBooleanType) return "Boolean";
    if (type instanceof JSNamedType) return ((JSNamedType)type).getQualifiedName();
    if (type instanceof JSGenericTypeImpl) return getQualifiedNameMatchingType(((JSGenericTypeImpl)type).getType(), useRecordTypes);
    if (type instanceof JSArrayTypeImpl) return "Array";
    if (type instanceof JSFunctionTypeImpl) return "Function";
    return null;
  }

  /** A literal's type widened to its primitive. */
  public static JSType getNonValueType(JSType type) {
    return type instanceof JSStringLiteralTypeImpl ? new JSStringType(true, type.getSource(), JSContext.INSTANCE) : type;
  }

  public static JSType getPromiseComponentType(JSType type) {
    List<JSType> arguments = getGenericTypeArguments(type);
    return arguments != null && arguments.size() == 1 && "Promise".equals(getQualifiedNameMatchingType(type, false)) ? arguments.get(0) : null;
  }

  /** The type a deferred type stands for. */
  public static JSType getValuableType(JSType type) {
    return type instanceof JSTypeofTypeImpl ? ((JSTypeofTypeImpl)type).evaluateType() : type;
  }

  /** A declared type that says more than any or Object. */
  public static boolean isStrictType(JSType type) {
    return type != null && type.getSource().isExplicitlyDeclared() && !(type instanceof JSAnyType) && !(type instanceof JSObjectType);
  }

  /** A union is handed on option by option (false: the caller is done with it); other types are for the caller. */
  public static boolean processExpandedType(JSTypeProcessor processor, JSType type, JSEvaluateContext context, PsiElement source) {
    if (!(type instanceof JSCompositeTypeImpl)) return true;
    for (JSType option : ((JSCompositeTypeImpl)type).getTypes()) processor.process(option, context, source);
    return false;
  }

  /**
   * What calling a value of the type gives: a function's return type (also of the static type named after a function),
   * or an instance when a class is constructed.
   */
  public static JSType tryGetReturnType(JSType type, JSCallExpression call) {
    type = getValuableType(type);
    if (type instanceof JSFunctionTypeImpl) return ((JSFunctionTypeImpl)type).getReturnType();
    JSFunction function = type instanceof JSNamedType && ((JSNamedType)type).isStaticOrInstance() == JSContext.STATIC &&
                          !(call instanceof JSNewExpression) ? JSPsiImplUtils.getPossibleFunction(type.getSource().getSourceElement()) : null;
    if (function != null) return function.getReturnType();
    if (type instanceof JSNamedType && call instanceof JSNewExpression && ((JSNamedType)type).isStaticOrInstance() != JSContext.INSTANCE) {
      return JSNamedType.createType(((JSNamedType)type).getQualifiedName(), type.getSource(), JSContext.INSTANCE);
    }
    if (type instanceof JSGenericTypeImpl && call instanceof JSNewExpression) {
      JSType base = tryGetReturnType(((JSGenericTypeImpl)type).getType(), call);
      return base == null ? null : new JSGenericTypeImpl(type.getSource(), base, ((JSGenericTypeImpl)type).getArguments());
    }
    return null;
  }
}
