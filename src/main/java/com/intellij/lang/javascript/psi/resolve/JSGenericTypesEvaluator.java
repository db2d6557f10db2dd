/*
 * Works out the concrete types that stand in for generic type parameters in the type produced by a
 * call or member access, such as a method's return type. evaluateGenerics first asks
 * evaluateGenericsFromQualifier to fill in parameters from the receiver's type, walking up the
 * class hierarchy when the method is declared in a superclass. It then infers the remaining
 * parameters from the call's argument types, and intersectGenerics collapses the candidates found
 * for each parameter into one type. Inference passes a MultiMap of candidates through a
 * ProcessingContext under ourGenericArgumentsMapKey to temporary generic-parameter objects, which
 * record the types they are compared against during an ordinary assignability check.
 */
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.index.JSTypeEvaluateManager;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunctionItem;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSParameterItem;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.stubs.JSGenericsIndex;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSGenericParameterImpl;
import com.intellij.lang.javascript.psi.types.JSNamedType;
import com.intellij.lang.javascript.psi.types.JSTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.javascript.psi.types.JSTypeSubstitutor;
import com.intellij.lang.javascript.psi.types.JSTypeofTypeImpl;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.ProcessingContext;
import com.intellij.util.TreeItem;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Exposed as a lazily created shared instance; the protected constructor still lets subclasses be
 * created.
 */
public class JSGenericTypesEvaluator {
  private static JSGenericTypesEvaluator INSTANCE = null;

  protected JSGenericTypesEvaluator() {
  }

  public static JSGenericTypesEvaluator getInstance() {
    // The instance is created on the first call and reused afterwards.
    if (INSTANCE == null) {
      INSTANCE = new JSGenericTypesEvaluator();
    }
    return INSTANCE;
  }

  public final JSType evaluateGenerics(@Nullable JSType type,
                                       JSExpression methodExpression,
                                       @Nullable PsiElement resolvedFunction) {
    // Passes no reporter, so incompatible candidates for a generic parameter are dropped without
    // an error message.
    return evaluateGenerics(type, methodExpression, resolvedFunction, null);
  }

  @Nullable
  @Contract("!null, _, _, _ -> !null")
  public JSType evaluateGenerics(@Nullable JSType type,
                                 JSExpression methodExpression,
                                 @Nullable PsiElement resolvedFunction,
                                 @Nullable GenericErrorReporter reporter) {
    // A null type yields null, matching the contract; any non-null type yields a non-null result.
    if (type == null) return null;
    if (resolvedFunction != null) {
      // Uses the function-item view of the resolved element when one exists, so its parameters can
      // be read below; otherwise the original element is kept.
      JSFunctionItem functionItem = JSPsiImplUtils.calculatePossibleFunction(resolvedFunction);
      if (functionItem != null) {
        resolvedFunction = functionItem;
      }
    }

    // Substitution from the receiver runs before argument inference, so parameters bound by the
    // receiver's type arguments are already concrete when argument types are applied.
    if (methodExpression instanceof JSReferenceExpression) {
      JSExpression qualifier = ((JSReferenceExpression)methodExpression).getQualifier();
      if (qualifier != null) {
        type = evaluateGenericsFromQualifier(type, qualifier, (JSReferenceExpression)methodExpression);
      }
    }

    // Argument inference applies only when the method expression is the callee of a call and the
    // resolved element is a function item.
    if (methodExpression != null && methodExpression.getParent() instanceof JSCallExpression && resolvedFunction instanceof JSFunctionItem) {
      List<JSType> parameterTypes = new ArrayList<>();
      final JSParameterItem[] parameters = ((JSFunctionItem)resolvedFunction).getParameters();

      for (JSParameterItem parameter : parameters) {
        parameterTypes.add(parameter.getType());
      }
      // Arguments are paired with parameters by position in inferGenericArgumentsFromCall.
      final JSExpression[] arguments = ((JSCallExpression)methodExpression.getParent()).getArguments();
      final MultiMap<String, JSType> genericArguments = inferGenericArgumentsFromCall(parameterTypes, arguments);
      final Map<String, JSType> genericsMap = intersectGenerics(genericArguments, reporter);
      type = JSTypeUtils.applyGenericArguments(type, genericsMap, reporter);
    }
    return type;
  }

  /**
   * Collapses each generic name's candidate types to one. A single candidate is used as is, even
   * if null. With several, intersectTypes picks one, and the name is left out of the result when
   * none fits; the reporter is told when every candidate was explicitly declared.
   */
  public static Map<String, JSType> intersectGenerics(MultiMap<String, JSType> map, @Nullable GenericErrorReporter reporter) {
    final HashMap<String, JSType> result = ContainerUtil.newHashMap();
    for (Map.Entry<String, Collection<JSType>> entry : map.entrySet()) {
      Collection<JSType> value = entry.getValue();
      // A MultiMap entry always holds at least one value, since candidates are only ever added
      // with putValue.
      assert value.size() > 0;
      if (value.size() == 1) {
        result.put(entry.getKey(), ContainerUtil.getFirstItem(value));
      }
      else {
        Collection<JSType> types = entry.getValue();
        boolean hasImplicitly = false;
        for (JSType type : types) {
          // A null or implicitly inferred candidate suppresses the error below; only conflicts
          // between explicitly declared types are reported.
          if (type == null || !type.getSource().isExplicitlyDeclared()) {
            hasImplicitly = true;
            break;
          }
        }

        JSType type = intersectTypes(types);
        if (type != null) {
          result.put(entry.getKey(), type);
        }
        else if (!hasImplicitly && reporter != null) {
          reporter.error(JSBundle.message("javascript.generic.types.incompatible", entry.getKey(), StringUtil.join(types, JSType::getTypeText, ", ")));
        }
      }
    }
    return result;
  }

  /**
   * Returns the first non-null candidate, in iteration order, to which every other non-null
   * candidate is directly assignable, or null if none qualifies. For example, with candidates Base
   * and Derived where Derived is assignable to Base, Base is returned.
   */
  @Nullable
  public static JSType intersectTypes(@NotNull Collection<JSType> types) {
    Collection<JSType> typesForSearch = ContainerUtil.skipNulls(ContainerUtil.newArrayList(types));

    JSType firstNamed = null;
    for (JSType type : types) {
      if (firstNamed == null && type instanceof JSNamedType) {
        firstNamed = type;
      }

      if (type == null) continue;
      JSTypeSource source = type.getSource();
      // A TypeScript candidate whose underlying type was not explicitly declared is never chosen,
      // although it still takes part as a type the other candidates must accept.
      if (source.isTypeScript()) {
        final JSType currentType = JSTypeUtils.getValuableType(type);
        if (!currentType.getSource().isExplicitlyDeclared()) {
          continue;
        }
      }
      boolean result = true;
      for (JSType jsType : typesForSearch) {
        // The comparison is by identity, so a candidate is not checked against itself, while an
        // equal but distinct duplicate still is.
        if (jsType == type) {
          continue;
        }

        if (!type.isDirectlyAssignableType(jsType, null)) {
          result = false;
          break;
        }
      }
      if (result) {
        return type;
      }
    }

    return null;
  }

  /**
   * Key under which the shared candidate MultiMap travels through the ProcessingContext to the
   * recording generic parameters created in matchGenericTypes.
   */
  private static final Key<MultiMap<String, JSType>> ourGenericArgumentsMapKey = Key.create("generic.arguments");

  /**
   * Builds a fresh candidate map for one call and fills it by matching each argument's type
   * against the parameter type at the same position.
   */
  private static MultiMap<String, JSType> inferGenericArgumentsFromCall(List<JSType> parameterTypes, JSExpression[] arguments) {
    MultiMap<String, JSType> genericArguments = MultiMap.createSmart();
    ProcessingContext processingContext = new ProcessingContext();
    processingContext.put(ourGenericArgumentsMapKey, genericArguments);


    // Pairs only up to the shorter of the two lists, so extra arguments and unsupplied parameters
    // contribute nothing.
    for (int i = 0; i < arguments.length && i < parameterTypes.size(); i++) {
      final JSType exprType = JSResolveUtil.getExpressionJSType(arguments[i]);
      JSType paramType = parameterTypes.get(i);
      // A typeof parameter type is replaced by the type it stands for before matching.
      if (paramType instanceof JSTypeofTypeImpl) {
        paramType = paramType.substitute();
      }
      // Parameters whose types mention no generic parameter cannot bind anything, so they are
      // skipped.
      if (JSTypeUtils.hasGenericParameter(paramType)) {
        matchGenericTypes(processingContext, exprType, paramType);
      }
    }
    return genericArguments;
  }

  /**
   * Single-pair form of the same matching; returns the shared empty MultiMap when either type is
   * null.
   */
  public static MultiMap<String, JSType> findGenericsTypeValues(@Nullable final JSType exprType, @Nullable JSType paramType) {
    if (exprType != null && paramType != null) {
      final MultiMap<String, JSType> genericArguments = MultiMap.createSmart();
      ProcessingContext processingContext = new ProcessingContext();
      processingContext.put(ourGenericArgumentsMapKey, genericArguments);

      matchGenericTypes(processingContext, exprType, paramType);

      return genericArguments;
    }
    return MultiMap.EMPTY;
  }

  /**
   * Replaces every generic parameter inside paramType with a subclass that records, rather than
   * tests, the type it is compared with. It then runs the assignability check of exprType against
   * the rewritten type, so wherever the structural comparison reaches a parameter, the matching
   * part of exprType is added to the map under that parameter's name.
   */
  private static void matchGenericTypes(@NotNull ProcessingContext processingContext,
                                        @Nullable final JSType exprType,
                                        @NotNull JSType paramType) {
    paramType = JSTypeUtils.applyCompositeMapping(paramType, original -> {
      if (!(original instanceof JSGenericParameterImpl)) return original;

      return new JSGenericParameterImpl(original.getTypeText(), original.getSource(), ((JSGenericParameterImpl)original).getConstraintType()) {
        @Override
        public boolean isDirectlyAssignableType(@Nullable JSType elementType, @Nullable ProcessingContext processingContext) {
          if (processingContext == null) return true; // for type substitutor,  when substituting parameter type

          //  Found usage of generic parameter
          MultiMap<String, JSType> genericArgumentsMap = processingContext.get(ourGenericArgumentsMapKey);
          if (genericArgumentsMap != null) {
            // avoid putting if expression type is not was not resolved and is also of generic type
            if (elementType instanceof JSGenericParameterImpl) {
              return true;
            }
            else {
              // Repeated matches of the same parameter accumulate several candidates here, which
              // intersectGenerics later reduces.
              genericArgumentsMap.putValue(getTypeText(), replaceGenericParameters(elementType));
            }
          }
          return true;
        }

        @Override
        public boolean isEquivalentTo(@Nullable JSType type, @Nullable ProcessingContext processingContext) {
          // Two generic parameters count as equivalent only when their names match.
          if (type instanceof JSGenericParameterImpl) {
            return getTypeText().equals(type.getTypeText());
          }

          MultiMap<String, JSType> genericArgumentsMap;
          if (type != null && processingContext != null && (genericArgumentsMap = processingContext.get(ourGenericArgumentsMapKey)) != null) {
            genericArgumentsMap.putValue(getTypeText(), replaceGenericParameters(type));
          }
          // After recording, false is returned for every non-parameter type; equivalence checks
          // therefore add a candidate without claiming a match.
          return false;
        }

        // Replaces generic parameters nested in a recorded type with any, using this parameter's
        // scope, so unresolved parameters never leak into candidates; a recorded Array<U> becomes
        // Array<any>.
        private JSType replaceGenericParameters(JSType type) {
          if (JSTypeUtils.hasGenericParameter(type)) {
            type = JSTypeUtils.applyCompositeMapping(type, candidate -> {
              if (candidate instanceof JSGenericParameterImpl) {
                return JSAnyType.get(getScope(), false);
              }
              return candidate;
            });
          }
          return type;
        }
      };
    });

    // The boolean result is ignored; only the candidates recorded as a side effect are used.
    paramType.isDirectlyAssignableType(exprType, processingContext);
  }

  @NotNull
  public JSType evaluateGenericsFromQualifier(@NotNull JSType type, @NotNull JSExpression qualifier, JSReferenceExpression methodExpression) {
    PsiElement sourceElement = type.getSource().getSourceElement();
    List<String> javaScriptGenericParameters = null;
    JSQualifiedName qualifiedName = null;
    PsiElement namespaceElement = sourceElement;
    if (namespaceElement instanceof JSParameter) {
      namespaceElement = ((JSParameter)namespaceElement).getDeclaringFunction();
    }

    if (namespaceElement instanceof JSQualifiedNamedElement && namespaceElement.isValid()) {
      qualifiedName = ((JSQualifiedNamedElement)namespaceElement).getNamespace();
      PsiFile file = namespaceElement.getContainingFile();
      // The loop ends either when parameters are found, leaving qualifiedName at the namespace
      // that declares them, or when the namespace chain runs out and both stay null.
      while (qualifiedName != null && (javaScriptGenericParameters = JSGenericsIndex.findGenericParameters(qualifiedName.getQualifiedName(), file)) == null) {
        qualifiedName = qualifiedName.getParent();
      }

      if (javaScriptGenericParameters != null) {
        List<String> genericParameters = javaScriptGenericParameters;
        type = JSTypeUtils.applyCompositeMapping(type, candidate -> {
          if (candidate instanceof JSTypeImpl && genericParameters.contains(candidate.getTypeText())) {
            return new JSGenericParameterImpl(candidate.getTypeText(), candidate.getSource());
          }
          return candidate;
        });
      }
    }

    // javaScriptGenericParameters is non-null only after the loop found parameters, so
    // qualifiedName is non-null here.
    if (javaScriptGenericParameters != null && JSTypeUtils.hasGenericParameter(type)) {
      JSType qualifierType = JSResolveUtil.getExpressionJSType(qualifier);
      if (qualifierType != null) {
        Map<String, JSType> typeArguments = findTypeArgumentsForClassInHierarchy(qualifierType, qualifiedName, sourceElement);

        type = JSTypeUtils.applyGenericArguments(type, typeArguments);
      }
    }

    return type;
  }

  @NotNull
  public static JSTypeSubstitutor findTypeArgumentsForClassInHierarchy(@NotNull JSType genericType,
                                                                       @NotNull JSQualifiedName parentClassNamespace,
                                                                       @NotNull PsiElement scopeElement) {
    String qName = JSTypeUtils.getQualifiedNameMatchingType(genericType, true);
    if (qName == null) return JSTypeSubstitutor.EMPTY;

    String parentClassName = parentClassNamespace.getQualifiedName();
    if (parentClassName.equals(qName)) {
      List<String> genericParameters = JSGenericsIndex.findGenericParameters(parentClassName, scopeElement.getContainingFile());
      if (genericParameters == null) return JSTypeSubstitutor.EMPTY;
      List<JSType> arguments = JSTypeUtils.getGenericTypeArguments(genericType);
      if (arguments == null) return JSTypeSubstitutor.EMPTY;
      JSTypeSubstitutor typeArguments = new JSTypeSubstitutor();
      // Zips by position up to the shorter list; parameters [K, V] with arguments [string] bind
      // only K.
      for (int i = 0; i < genericParameters.size() && i < arguments.size(); i++) {
        typeArguments.put(genericParameters.get(i), arguments.get(i));
      }
      return typeArguments;
    }


    GlobalSearchScope scope = JSResolveUtil.getResolveScope(scopeElement);
    JSTypeSubstitutor typeArguments = getTypeArgumentsMap(genericType, scope);
    return applyTypeSubstitutorUpToParentClass(qName, parentClassName, scopeElement, typeArguments);
  }

  @NotNull
  public static JSTypeSubstitutor applyTypeSubstitutorUpToParentClass(@NotNull String qName,
                                                                      @NotNull String parentClassName,
                                                                      @NotNull PsiElement scopeElement,
                                                                      @NotNull JSTypeSubstitutor typeArguments) {
    GlobalSearchScope scope = JSResolveUtil.getResolveScope(scopeElement);
    TreeItem<String> root = JSTypeEvaluateManager.buildSuperClassesHierarchy(qName, scope);
    TreeItem<String> parentClass = JSTypeEvaluateManager.findSuperClass(root, parentClassName);
    List<String> pathToSuperClass = new ArrayList<>();

    // Inserting at the front while climbing orders the path from the class just below the root
    // down to parentClassName, and stops before the root, qName itself.
    while (parentClass != null && parentClass != root) {
      pathToSuperClass.add(0, parentClass.getData());
      parentClass = parentClass.getParent();
    }

    JSTypeSource typeSource = JSTypeSourceFactory.createTypeSource(scopeElement, true);
    for (String superClass : pathToSuperClass) {
      JSType type = JSTypeUtils.createType(superClass, typeSource);
      if (type == null) return JSTypeSubstitutor.EMPTY;
      type = JSTypeUtils.applyGenericArguments(type, typeArguments);
      typeArguments = getTypeArgumentsMap(type, scope);
    }

    return typeArguments;
  }

  /**
   * Maps a type's generic parameter names, looked up in the index within the given scope, to its
   * type arguments by position. A type without a recognised name or without arguments gives EMPTY,
   * while a name with no indexed parameters gives a new empty substitutor.
   */
  private static JSTypeSubstitutor getTypeArgumentsMap(JSType genericType, @NotNull GlobalSearchScope scope) {
    String qName = JSTypeUtils.getQualifiedNameMatchingType(genericType, true);
    List<JSType> arguments = JSTypeUtils.getGenericTypeArguments(genericType);

    if (qName == null || arguments == null) return JSTypeSubstitutor.EMPTY;
    JSTypeSubstitutor typeArguments = new JSTypeSubstitutor();

    List<String> genericParameters = JSGenericsIndex.findGenericParameters(qName, scope);
    if (genericParameters != null) {
      for (int i = 0; i < genericParameters.size() && i < arguments.size(); i++) {
        typeArguments.put(genericParameters.get(i), arguments.get(i));
      }
    }

    return typeArguments;
  }

  /**
   * Receives human-readable error messages; in this class they come only from intersectGenerics,
   * when explicitly declared candidates for one parameter cannot be reconciled.
   */
  public interface GenericErrorReporter {
    void error(String message);
  }
}
