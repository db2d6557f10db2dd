/*
 * Infers the types of JavaScript, TypeScript and ECMAScript L4 expressions and reports each type,
 * namespace or resolved element it finds to a JSTypeProcessor. The static evaluateTypes entry
 * installs a per-thread JSEvaluateContext only on the outermost call and clears it in finally, so
 * nested evaluations share one set of recursion guards. Calls, new expressions and destructuring
 * use the context's stack of elements to apply: the caller pushes the element, evaluates the
 * callee, and applyContextAndProcess pops it to turn the callee type into a return, instance or
 * property type. Reference expressions are resolved, and each kind of target gets its own branch,
 * many of which recurse into initializers through getExpressionType, whose results are cached per
 * expression until the next PSI change.
 */
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.json.psi.JsonArray;
import com.intellij.json.psi.JsonElement;
import com.intellij.json.psi.JsonFile;
import com.intellij.json.psi.JsonValue;
import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6ExportDefaultAssignment;
import com.intellij.lang.ecmascript6.psi.ES6FunctionProperty;
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.JSExtendedLanguagesTokenSetProvider;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.dialects.JSDialectSpecificHandlersFactory;
import com.intellij.lang.javascript.documentation.JSDocumentationUtils;
import com.intellij.lang.javascript.frameworks.amd.JSAmdPsiUtil;
import com.intellij.lang.javascript.frameworks.commonjs.CommonJSUtil;
import com.intellij.lang.javascript.index.FrameworkIndexingHandler;
import com.intellij.lang.javascript.index.JSImplicitElementsIndex;
import com.intellij.lang.javascript.index.JSIndexContent;
import com.intellij.lang.javascript.index.JSNamespaceEvaluationResult;
import com.intellij.lang.javascript.index.JSSymbolUtil;
import com.intellij.lang.javascript.index.JavaScriptIndex;
import com.intellij.lang.javascript.psi.JSArgumentList;
import com.intellij.lang.javascript.psi.JSArrayLiteralExpression;
import com.intellij.lang.javascript.psi.JSBinaryExpression;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSConditionalExpression;
import com.intellij.lang.javascript.psi.JSContextTypeEvaluator;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSDestructuringProperty;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSExpressionStatement;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSForInStatement;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSFunctionItem;
import com.intellij.lang.javascript.psi.JSIndexedPropertyAccessExpression;
import com.intellij.lang.javascript.psi.JSInitializerOwner;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.JSNamespace;
import com.intellij.lang.javascript.psi.JSNamespaceImpl;
import com.intellij.lang.javascript.psi.JSNewExpression;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSParameterListElement;
import com.intellij.lang.javascript.psi.JSParameterTypeDecorator;
import com.intellij.lang.javascript.psi.JSParenthesizedExpression;
import com.intellij.lang.javascript.psi.JSPostfixExpression;
import com.intellij.lang.javascript.psi.JSPrefixExpression;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSQualifiedNameImpl;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSSymbolNamespace;
import com.intellij.lang.javascript.psi.JSSymbolNamespaceImpl;
import com.intellij.lang.javascript.psi.JSThisExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeEvaluationResult;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecma6.JSComputedPropertyNameOwner;
import com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptClass;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptInterface;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptNewExpression;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeArgumentList;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.ecmal4.JSSuperExpression;
import com.intellij.lang.javascript.psi.impl.JSFunctionImpl;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.jsdoc.JSDocComment;
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSArrayTypeImpl;
import com.intellij.lang.javascript.psi.types.JSCompositeTypeImpl;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSFunctionTypeImpl;
import com.intellij.lang.javascript.psi.types.JSGenericTypeImpl;
import com.intellij.lang.javascript.psi.types.JSNamedType;
import com.intellij.lang.javascript.psi.types.JSRecordTypeImpl;
import com.intellij.lang.javascript.psi.types.JSStringLiteralTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeContext;
import com.intellij.lang.javascript.psi.types.JSTypeGuardChecker;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.javascript.psi.types.JSTypeofTypeImpl;
import com.intellij.lang.javascript.psi.types.TypeScriptTypeParser;
import com.intellij.lang.javascript.psi.types.primitives.JSBooleanType;
import com.intellij.lang.javascript.psi.types.primitives.JSIntType;
import com.intellij.lang.javascript.psi.types.primitives.JSNumberType;
import com.intellij.lang.javascript.psi.types.primitives.JSObjectType;
import com.intellij.lang.javascript.psi.types.primitives.JSStringType;
import com.intellij.lang.javascript.psi.types.primitives.JSUintType;
import com.intellij.lang.javascript.psi.types.primitives.JSUndefinedType;
import com.intellij.lang.javascript.psi.util.JSDestructuringUtil;
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.ResolveState;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.ParameterizedCachedValue;
import com.intellij.psi.util.ParameterizedCachedValueProvider;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.psi.xml.XmlFile;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.ParameterizedRunnable;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.lang.javascript.JSTokenTypes.*;

/**
 * Instances come from JSDialectSpecificHandlersFactory.newTypeEvaluator, so dialect subclasses can
 * override the protected hooks here, several of which do nothing or return a fixed value by
 * default.
 */
public class JSTypeEvaluator {
  /**
   * Sentinel source passed with types taken from a declared variable type, an AMD module name or a
   * doc comment with a namespace tag, in place of a real PSI element, so processors receive those
   * types with a source distinct from any element.
   */
  protected static final PsiElement EXPLICIT_TYPE_MARKER_ELEMENT = PsiUtilCore.NULL_PSI_ELEMENT;

  /**
   * Context of the outermost evaluateTypes call on this thread, or null while no evaluation runs;
   * getExpressionType and processWithEvaluationGuard read it to detect an expression that is
   * already being evaluated.
   */
  private static final ThreadLocal<JSEvaluateContext> contextHolder = new ThreadLocal<>();
  /**
   * A reference with this many resolve targets or more is skipped unless every target is a
   * TypeScript module, interface or class; see shouldSkipProcessing.
   */
  public static final int MAX_RESOLVE_RESULT_COUNT_TO_EVALUATE = 20;

  private static final Key<ParameterizedCachedValue<JSTypeEvaluationResult, JSExpression>> CACHE_KEY_EXPRESSION_TYPE =
    Key.create("js.evaluator.expression.type");

  /**
   * Computes a result from scratch with a fresh SimpleTypeProcessor in the expression's own file;
   * the result depends on PsiModificationTracker.MODIFICATION_COUNT, so any PSI change drops every
   * cached entry.
   */
  private static final ParameterizedCachedValueProvider<JSTypeEvaluationResult, JSExpression> CACHE_PROVIDER_EXPRESSION_TYPE =
    new ParameterizedCachedValueProvider<JSTypeEvaluationResult, JSExpression>() {
      @Override
      @Nullable
      public CachedValueProvider.Result<JSTypeEvaluationResult> compute(JSExpression param) {
        final BaseJSSymbolProcessor.SimpleTypeProcessor typeProcessor = new BaseJSSymbolProcessor.SimpleTypeProcessor();
        evaluateTypes(param, param.getContainingFile(), typeProcessor);
        return CachedValueProvider.Result.create(typeProcessor.getResult(), PsiModificationTracker.MODIFICATION_COUNT);
      }
    };
  /**
   * Shared state of this evaluation: the pending-element stack, the processed expression, the
   * prototype and guessed flags, and the set of items being processed.
   */
  protected final JSEvaluateContext myContext;
  /**
   * Receives every type, namespace, resolved element and unknown-element report produced by this
   * evaluator.
   */
  protected final JSTypeProcessor myTypeProcessor;
  /**
   * True when the target file's language is ECMA_SCRIPT_L4; in that mode integer literals become
   * int, prefix and postfix arithmetic keep the operand's type, null and undefined literals give
   * no type, and fewer binary operators are forced to number.
   */
  private final boolean myEcma;

  public JSTypeEvaluator(JSEvaluateContext context, JSTypeProcessor processor, boolean ecma) {
    myContext = context;
    myTypeProcessor = processor;
    myEcma = ecma;
  }

  /**
   * Evaluates with the FORCE_EVALUATE_TYPE place and a processor bound to target, then returns the
   * type that processor collected, or null if it collected none.
   */
  @Nullable
  public static JSType forceEvaluateType(PsiElement target, JSExpression expr, final PsiFile targetFile) {
    final BaseJSSymbolProcessor.SimpleTypeProcessor typeProcessor = new BaseJSSymbolProcessor.SimpleTypeProcessor(target);
    evaluateTypes(expr, targetFile, typeProcessor, JSEvaluateContext.JSEvaluationPlace.FORCE_EVALUATE_TYPE);
    return typeProcessor.getType();
  }

  public static void evaluateTypes(JSExpression expr, PsiFile targetFile, final JSTypeProcessor typeProcessor) {
    evaluateTypes(expr, targetFile, typeProcessor, JSEvaluateContext.JSEvaluationPlace.DEFAULT);
  }

  /**
   * The dialect of the new evaluator is chosen from the context's target file, which for a nested
   * call is the outermost file, not the targetFile argument.
   */
  public static void evaluateTypes(final JSExpression expr, PsiFile targetFile, final JSTypeProcessor typeProcessor,
                                   @NotNull final JSEvaluateContext.JSEvaluationPlace place) {
    JSEvaluateContext context = contextHolder.get();
    boolean contextHolderInitialized = false;
    // Only the call that finds no context owns it: it stores the fresh context and clears it in
    // finally. A nested call instead gets a new context built from targetFile and the thread's
    // context, while the thread slot keeps the outer one.
    if (context == null) {
      contextHolder.set(context = new JSEvaluateContext(targetFile));
      contextHolderInitialized = true;
    }
    try {
      // The ecma flag still follows the targetFile of this call, even when the context and dialect
      // come from an outer call.
      boolean ecma = targetFile.getLanguage() == JavaScriptSupportLoader.ECMA_SCRIPT_L4;
      final JSTypeEvaluator typeEvaluator =
        JSDialectSpecificHandlersFactory.forElement(context.targetFile).newTypeEvaluator(contextHolderInitialized ? context: new JSEvaluateContext(targetFile, context), typeProcessor, ecma);
      typeEvaluator.evaluateTypes(expr, place);
    } finally {
      if (contextHolderInitialized) {
        contextHolder.set(null);
      }
    }
  }

  @Nullable
  public static JSTypeEvaluationResult getExpressionType(@NotNull JSExpression expression) {
    JSEvaluateContext context = contextHolder.get();
    // Returns null rather than computing when the current evaluation is already processing this
    // expression, so an expression whose type depends on itself can't recurse into the cache
    // provider forever.
    if (context != null && context.isAlreadyProcessingItem(expression)) return null;
    return CachedValuesManager.getManager(expression.getProject())
      .getParameterizedCachedValue(expression, CACHE_KEY_EXPRESSION_TYPE, CACHE_PROVIDER_EXPRESSION_TYPE, false, expression);
  }

  /**
   * Replays one cached result element under its recorded evaluation context combined with the
   * current one. Only one form is forwarded: the type if present, else the namespace, else the
   * bare source element, which must then be non-null.
   */
  private void addTypeEvaluationResultElement(@NotNull final JSTypeEvaluationResult.JSTypeEvaluationResultElement element) {
    final JSType type = element.getType();
    final JSSymbolNamespace namespace = element.getNamespace();
    final PsiElement source = element.getSource();

    myContext.withCombinedContext(element.getEvaluationContext(), () -> {
      if (type != null) {
        applyContextAndProcess(type, myContext, source, myTypeProcessor);
      }
      else if (namespace != null) {
        applyContextAndProcessNamespace(namespace, myContext, source, myTypeProcessor);
      }
      else {
        assert source != null;
        myTypeProcessor.processResolvedElement(source, myContext);
      }
    });
  }

  /**
   * A null type is ignored, so callers can pass lookups that may fail without checking them.
   */
  public void addType(@Nullable JSType _type, @Nullable PsiElement source) {
    if (_type == null) return;
    applyContextAndProcess(_type, myContext, source, myTypeProcessor);
  }

  /**
   * Applies the pending element on top of the context stack to a type and passes the outcome to
   * the processor. typeof types are replaced first by their evaluated type, and generics are
   * resolved against the processed expression. With a call on top, the callee's return type is
   * processed instead of the callee type; with a destructuring property on top, the matching
   * property type is. The popped element is always pushed back, so the stack is unchanged on
   * return.
   */
  public static void applyContextAndProcess(@NotNull JSType _type, @NotNull JSEvaluateContext context, PsiElement source,
                                            @NotNull JSTypeProcessor processor) {
    if (_type instanceof JSTypeofTypeImpl) {
      _type = ((JSTypeofTypeImpl)_type).evaluateType();
    }

    // For new Box<string>() the callee type Box is wrapped into a generic type with arguments
    // [string] before generics are evaluated; a new expression without type arguments leaves the
    // type as it is.
    if (!context.isJSElementsToApplyEmpty()) {
      JSElement peek = context.peekJSElementToApply();
      if (peek instanceof TypeScriptNewExpression) {
        final TypeScriptTypeArgumentList typeArgumentsList = ((TypeScriptNewExpression)peek).getTypeArguments();
        if (typeArgumentsList != null) {
          final JSTypeDeclaration[] typeArguments = typeArgumentsList.getTypeArguments();
          _type = new JSGenericTypeImpl(_type.getSource(), _type, ContainerUtil.map(typeArguments, TypeScriptTypeParser.MAP_DECLARATION_TO_TYPE));
        }
      }
    }

    _type = JSGenericTypesEvaluator.getInstance().evaluateGenerics(_type, context.getProcessedExpression(), null);

    // A CommonJS module type also reports the module.exports and exports namespaces of the type's
    // scope file, static or instance as the named type says, or unknown context for other types.
    if (CommonJSUtil.isModuleType(_type)) {
      JSContext jsContext = _type instanceof JSNamedType ? ((JSNamedType)_type).isStaticOrInstance():JSContext.UNKNOWN;
      PsiFile scope = _type.getSource().getScope();
      if (scope != null) {
        addDefaultExportNamespaces(scope, jsContext, context, processor);
      }
    }

    if (!context.isJSElementsToApplyEmpty()) {
      JSElement pop = context.popJSElementToApply();

      // A plain call whose return type can't be found still yields any, while a new expression
      // without a return type yields nothing on this path.
      if (pop instanceof JSCallExpression) {
        JSType returnType = JSTypeUtils.tryGetReturnType(_type, (JSCallExpression)pop);
        if (returnType == null && !(pop instanceof JSNewExpression)) {
          returnType = JSAnyType.get(pop, false);
        }

        // The recursion runs with the call popped, so for f()() the inner call (on top) turns f's
        // type into its return type, and the recursive step then applies the outer call below it
        // to that result.
        if (returnType != null) {
          applyContextAndProcess(returnType, context, source, processor);
        }
      }
      else if (pop instanceof JSDestructuringProperty) {
        String propertyName = pop.getName();

        // Only record types with a named destructuring property produce a result; for other types,
        // or an unknown property, nothing reaches the processor.
        if (_type instanceof JSRecordType && propertyName != null) {
          JSRecordType.PropertySignature signature = ((JSRecordType)_type).findPropertySignature(propertyName);
          JSType propertyType = signature != null ? signature.getType() : null;
          if (propertyType != null) {
            applyContextAndProcess(propertyType, context, source, processor);
          }
        }
      }
      context.pushJSElementToApply(pop);
    }
    else {
      JSType type;
      // When the context marks the type as guessed, an explicitly declared type is copied
      // recursively with the explicit flag cleared, so a guess derived from a declaration is not
      // reported as a declaration.
      if (context.isTypeGuessed() && _type.getSource().isExplicitlyDeclared()) {
        type = JSTypeUtils.copyWithExplicitlyDeclaredRecursive(_type, false);
      } else {
        type = _type;
      }
      processor.process(type, context, source);
    }
  }

  /**
   * Builds a named type from a type name; its source scope is the given source, else the
   * processor's target, else the target file.
   */
  protected void addType(String type, PsiElement source) {
    PsiElement scope = source;
    if (scope == null) {
      scope = myTypeProcessor.getTarget();
    }
    if (scope == null) {
      scope = myContext.targetFile;
    }
    addType(JSNamedType.createType(type, JSTypeSourceFactory.createTypeSource(scope, false), JSContext.UNKNOWN), source);
  }

  protected void addNamespace(@NotNull JSNamespace namespace, @Nullable PsiElement source) {
    applyContextAndProcessNamespace(namespace, myContext, source, myTypeProcessor);
  }

  /**
   * Folds the pending stack elements it can absorb into the namespace and reports it only if the
   * whole stack was absorbed. A referenced prototype or a pending new expression switch it to
   * instance context; a destructuring property appends its name as a static member, so namespace a
   * with pending property b becomes a.b. Any other element, such as a call, or an unnamed
   * property, stops the loop and then nothing is reported.
   */
  static void applyContextAndProcessNamespace(@NotNull JSNamespace namespace, @NotNull JSEvaluateContext context, @Nullable PsiElement source, @NotNull JSTypeProcessor processor) {
    if (context.wasPrototypeReferenced()) {
      namespace = JSNamespaceImpl.withContext(namespace, JSContext.INSTANCE);
    }

    // An empty stack needs no list, so the shared immutable empty list avoids an allocation on the
    // common path.
    List<JSElement> elementsToApply = context.isJSElementsToApplyEmpty() ? ContainerUtil.emptyList() : new SmartList<>();
    while (!context.isJSElementsToApplyEmpty()) {
      JSElement peek = context.peekJSElementToApply();
      if (peek instanceof JSNewExpression) {
        namespace = JSNamespaceImpl.withContext(namespace, JSContext.INSTANCE);
      }
      else if (peek instanceof JSDestructuringProperty) {
        String name = peek.getName();
        if (name == null) {
          break;
        }

        namespace = new JSNamespaceImpl(JSQualifiedNameImpl.create(name, namespace.getQualifiedName()), JSContext.STATIC,
                                        namespace.isExplicitlyDeclared());
      }
      else {
        break;
      }
      elementsToApply.add(context.popJSElementToApply());
    }

    // A namespace under a still-pending call has no meaningful namespace value, so it is reported
    // only when nothing remains on the stack.
    if (context.isJSElementsToApplyEmpty()) {
      final JSSymbolNamespaceImpl symbolNamespace =
        new JSSymbolNamespaceImpl(namespace.getQualifiedName(), namespace.getJSContext(), namespace.isExplicitlyDeclared(), false);

      processor.processNamespace(symbolNamespace, context, source);
    }

    // The list holds elements in pop order (top first), so pushing from its end restores the
    // original stack order.
    for (int i = elementsToApply.size() - 1; i >= 0; i--) {
      context.pushJSElementToApply(elementsToApply.get(i));
    }
  }

  protected void evaluateTypes(JSExpression rawqualifier) {
    evaluateTypes(rawqualifier, JSEvaluateContext.JSEvaluationPlace.DEFAULT);
  }

  /**
   * Dispatches on the expression kind; each branch either adds types, delegates to a helper, or
   * reports the expression as unknown to the processor.
   */
  protected void evaluateTypes(JSExpression rawqualifier, @NotNull final JSEvaluateContext.JSEvaluationPlace place) {
    if (rawqualifier != null) {
      // An inline type comment on the expression wins over every other rule and ends evaluation.
      JSType typecast = JSDocumentationUtils.findTypeFromInlineComment(rawqualifier);

      if (typecast != null) {
        addType(typecast, null);
        return;
      }
    }
    // A definition expression is evaluated through the expression it wraps.
    if (rawqualifier instanceof JSDefinitionExpression) {
      rawqualifier = ((JSDefinitionExpression)rawqualifier).getExpression();
    }

    if (rawqualifier instanceof JSReferenceExpression) {
      // An unqualified reference whose node holds the undefined keyword is typed as undefined
      // directly, without resolving.
      if (((JSReferenceExpression)rawqualifier).getQualifier() == null &&
          rawqualifier.getNode().findChildByType(UNDEFINED_KEYWORD) != null) {
        addType(new JSUndefinedType(JSTypeSourceFactory.createTypeSource(rawqualifier, true)), rawqualifier);
      }
      else {
        // The recursion guard keyed on the reference and place stops cyclic evaluation; the
        // processed expression is set for the duration and restored in finally, because
        // resolve-result handling reads it.
        processItem((JSReferenceExpression)rawqualifier, place, expression -> {
          final JSReferenceExpression oldQualifier = myContext.getProcessedExpression();
          try {
            myContext.setProcessedExpression(expression);
            processRefExpr(expression);
          }
          finally {
            myContext.setProcessedExpression(oldQualifier);
          }
        });
      }
    }
    else if (rawqualifier instanceof JSNewExpression) {
      evaluateNewExpressionTypes((JSNewExpression)rawqualifier);
    }
    else if (rawqualifier instanceof JSCallExpression) {
      evaluateCallExpressionTypes((JSCallExpression)rawqualifier);
    }
    else if (rawqualifier instanceof JSPrefixExpression) {
      JSPrefixExpression prefixExpression = (JSPrefixExpression)rawqualifier;
      IElementType sign = prefixExpression.getOperationSign();
      String evaluatedType = null;
      // ! and delete give boolean and typeof gives string; arithmetic and bitwise prefixes give
      // number, except in ECMA mode where the operand's own type text is reused, so ++i on an int
      // stays int.
      if (EXCL == sign || DELETE_KEYWORD == sign) {
        evaluatedType = "boolean";
      }
      else if (PLUS == sign || PLUSPLUS == sign || TILDE == sign || MINUSMINUS == sign || MINUS == sign) {
        if (myEcma) {
          JSType type = JSResolveUtil.getExpressionJSType(prefixExpression.getExpression());

          if (type != null) {
            evaluatedType = type.getTypeText();
          }
        }
        else {
          evaluatedType = "number";
        }
      }
      else if (TYPEOF_KEYWORD == sign) {
        evaluatedType = "string";
      } else if (AWAIT_KEYWORD == sign) {
        JSType type = JSResolveUtil.getExpressionJSType(prefixExpression.getExpression());
        if (type != null) {
          JSType promiseComponentType = JSTypeUtils.getPromiseComponentType(type);
          if (promiseComponentType != null) {
            addType(promiseComponentType, rawqualifier);
            return;
          }
        }
      }

      if (evaluatedType != null) {
        JSTypeSource source = JSTypeSourceFactory.createTypeSource(rawqualifier, true);
        JSType type = JSNamedType.createType(evaluatedType, source, JSContext.INSTANCE);
        addType(type, rawqualifier);
      }
      else {
        myTypeProcessor.setUnknownElement(rawqualifier);
      }
    }
    else if (rawqualifier instanceof JSPostfixExpression) {
      final JSPostfixExpression postfixExpression = (JSPostfixExpression)rawqualifier;
      final IElementType sign = postfixExpression.getOperationSign();

      // Only ++ and -- produce a type, number outside ECMA mode and the operand's type inside it;
      // any other postfix sign adds nothing and reports nothing.
      if (PLUSPLUS == sign || MINUSMINUS == sign) {
        if (myEcma) {
          simpleEvalType(rawqualifier, postfixExpression.getExpression());
        }
        else {
          final JSTypeSource typeSource = JSTypeSourceFactory.createTypeSource(rawqualifier, false);
          addType(new JSNumberType(true, typeSource, JSTypeContext.INSTANCE), rawqualifier);
        }
      }
    }
    else if (rawqualifier instanceof JSBinaryExpression) {
      JSBinaryExpression binaryExpression = (JSBinaryExpression)rawqualifier;

      IElementType sign = binaryExpression.getOperationSign();
      JSExpression rOperand = binaryExpression.getROperand();
      JSExpression lOperand = binaryExpression.getLOperand();

      if (lOperand == null || rOperand == null) {
        // broken expression, skip processing
      }
      else {
        // x as T is typed from T and returns at once, ignoring x.
        if (sign == JSTokenTypes.AS_KEYWORD) {
          resolveAsBinaryOperationExpression(rawqualifier, rOperand);
          return;
        }

        // Comparisons, equality checks and is give boolean.
        if (JSTokenTypes.RELATIONAL_OPERATIONS.contains(sign) ||
            JSTokenTypes.EQUALITY_OPERATIONS.contains(sign) ||
            sign == JSTokenTypes.IS_KEYWORD) {
          addType(new JSBooleanType(true, JSTypeSourceFactory.createTypeSource(rawqualifier, false), JSTypeContext.INSTANCE), null);
        }
        else if (JSTokenTypes.ADDITIVE_OPERATIONS.contains(sign) || JSTokenTypes.MULTIPLICATIVE_OPERATIONS.contains(sign) ||
                 sign == JSTokenTypes.ANDAND || sign == JSTokenTypes.OR || sign == JSTokenTypes.AND || sign == JSTokenTypes.XOR ||
                 sign == JSTokenTypes.OROR) {
          // Division always yields number; outside ECMA mode so do |, &, ^, binary minus and every
          // multiplicative operator, so only + and the logical operators reach the operand-based
          // rules there.
          if (sign == JSTokenTypes.DIV || (!myEcma && (sign == JSTokenTypes.OR ||
                                                       sign == JSTokenTypes.AND ||
                                                       sign == JSTokenTypes.XOR ||
                                                       sign == JSTokenTypes.MINUS ||
                                                       JSTokenTypes.MULTIPLICATIVE_OPERATIONS.contains(sign)))) {

            // ES: / returns always number, | returns int for inputs int & uint else number; - always number
            final JSTypeSource typeSource = JSTypeSourceFactory.createTypeSource(rawqualifier, false);
            addType(new JSNumberType(true, typeSource, JSTypeContext.INSTANCE), rawqualifier);
          }
          else {
            // getValuableType is applied to both operand types before the instanceof checks below;
            // either may be null when the operand can't be typed.
            JSType lProcType = JSTypeUtils.getValuableType(JSResolveUtil.getExpressionJSType(lOperand));
            JSType rProcType = JSTypeUtils.getValuableType(JSResolveUtil.getExpressionJSType(rOperand));

            // && and || report both operand types, e.g. a || 0 reports a's type and 0's type; only
            // when neither side can be typed is the expression unknown.
            if (sign == JSTokenTypes.OROR || sign == JSTokenTypes.ANDAND) {
              if (lProcType != null) addType(lProcType, rawqualifier);
              if (rProcType != null) addType(rProcType, rawqualifier);
              if (lProcType == null && rProcType == null) myTypeProcessor.setUnknownElement(rawqualifier);
            }
            else {
              JSType evaluatedType = null;
              final JSTypeSource typeSource = JSTypeSourceFactory.createTypeSource(binaryExpression);

              // A string on either side gives string, so 1 + "a" is string; two int/uint sides
              // give int, e.g. int | uint in ECMA mode; any other mix of number, int and uint
              // gives number; anything else, including an untyped side, reports the expression
              // unknown.
              if ((lProcType instanceof JSStringType) || (rProcType instanceof JSStringType)) {
                evaluatedType = new JSStringType(true, typeSource, JSTypeContext.INSTANCE);
              }
              else if (((lProcType instanceof JSIntType) || (lProcType instanceof JSUintType)) &&
                       ((rProcType instanceof JSIntType) || (rProcType instanceof JSUintType))) {
                evaluatedType = new JSIntType(true, typeSource, JSTypeContext.INSTANCE);
              }
              else if ((lProcType instanceof JSNumberType || lProcType instanceof JSIntType || lProcType instanceof JSUintType) &&
                       (rProcType instanceof JSNumberType || rProcType instanceof JSIntType || rProcType instanceof JSUintType)) {
                evaluatedType = new JSNumberType(true, typeSource, JSTypeContext.INSTANCE);
              }

              if (evaluatedType != null) {
                addType(evaluatedType, rawqualifier);
              }
              else {
                myTypeProcessor.setUnknownElement(rawqualifier);
              }
            }
          }
        }
        else if (JSExtendedLanguagesTokenSetProvider.ASSIGNMENT_OPERATIONS.contains(sign)) {
          // An assignment takes the right side's cached result; in ECMA mode the left side's
          // result is tried first and, if present, replaces the right side's.
          JSTypeEvaluationResult result = null;

          if (myEcma) {
            result = getExpressionType(lOperand);
          }

          if (result == null) {
            result = getExpressionType(rOperand);
          }

          if (result != null) {
            for(final JSTypeEvaluationResult.JSTypeEvaluationResultElement element: result.getResults()) {
              addTypeEvaluationResultElement(element);
            }
          }
          else {
            myTypeProcessor.setUnknownElement(rawqualifier);
          }
        }
        else if (JSTokenTypes.SHIFT_OPERATIONS.contains(sign)) {
          // Shift expressions take the type of the left operand.
          simpleEvalType(rawqualifier, lOperand);
        }
      }
    }
    else if (rawqualifier instanceof JSLiteralExpression) {
      addTypeFromLiteralExpression(rawqualifier);
    }
    else if (rawqualifier instanceof JSArrayLiteralExpression) {
      final JSExpression[] expressions = ((JSArrayLiteralExpression)rawqualifier).getExpressions();
      final JSType type;
      // A non-empty array literal gets an array of its elements' common type; an empty one gets
      // the plain named type Array, marked explicit.
      if (expressions.length > 0) {
        type = getArrayTypeFromExpressions(rawqualifier, expressions);
      }
      else {
        type = JSNamedType.createType("Array", JSTypeSourceFactory.createTypeSource(rawqualifier, true), JSContext.INSTANCE);
      }
      addType(type, rawqualifier);

      // A ResolveProcessor also receives the literal itself as a resolve target, so later indexing
      // can reach its elements.
      if (myTypeProcessor instanceof ResolveProcessor) {
        ((ResolveProcessor)myTypeProcessor).execute(rawqualifier, ResolveState.initial());
      }
    }
    else if (rawqualifier instanceof JSIndexedPropertyAccessExpression) {
      evalComponentTypeFromArrayExpression(rawqualifier, ((JSIndexedPropertyAccessExpression)rawqualifier).getQualifier());
    }
    else if (rawqualifier instanceof JSObjectLiteralExpression) {
      // Property types are evaluated only for object literals in the file being analysed;
      // elsewhere only member names are recorded.
      addTypeFromObjectLiteralExpression((JSObjectLiteralExpression)rawqualifier, isFromCurrentFile(rawqualifier));
    }
    else if (rawqualifier instanceof JSParenthesizedExpression) {
      evaluateTypes(((JSParenthesizedExpression)rawqualifier).getInnerExpression());
    }
    else if (rawqualifier instanceof JSThisExpression) {
      // Inside a class, this is the class's qualified type, static in a static context and
      // instance otherwise, with the class as source.
      JSClass jsClass = JSResolveUtil.getClassOfContext(rawqualifier, true);
      if (jsClass != null) {
        String name = jsClass.getQualifiedName();

        if (name != null) {
          JSTypeSource typeSource = JSTypeSourceFactory.createTypeSource(rawqualifier, true);
          JSContext staticOrInstance = JSResolveUtil.calculateStaticFromContext(rawqualifier) ? JSContext.STATIC : JSContext.INSTANCE;
          addType(JSNamedType.createType(name, typeSource, staticOrInstance), jsClass);
        }
      }
      else {
        // Outside a class, the following are tried in order: a doc-declared context type for the
        // execution scope, the resolved context namespace, and, for a function expression passed
        // as a call argument, the this type of the expected function type; if all fail, the
        // expression is reported unknown.
        final PsiElement thisScope = JSPsiImplUtils.getExecutionScope(rawqualifier);
        final JSType type = JSDocumentationUtils.findContextType(thisScope);
        if (type != null) {
          addType(type, null);
        } else {
          JSNamespaceEvaluationResult thisNs = JSContextResolver.resolveContext(rawqualifier);
          JSType thisType = thisNs != null ? thisNs.toType(rawqualifier) : null;
          if (thisType != null) {
            addType(thisType, rawqualifier);
          } else if (thisScope instanceof JSFunctionExpression && thisScope.getParent() instanceof JSArgumentList) {
            JSType expectedType = JSDialectSpecificHandlersFactory.findExpectedType((JSFunctionExpression) thisScope);
            expectedType = JSTypeUtils.getValuableType(expectedType);
            if (expectedType instanceof JSFunctionTypeImpl) {
              thisType = ((JSFunctionTypeImpl)expectedType).getThisType();
              if (thisType != null) {
                addType(thisType, rawqualifier);
              }
            }
          }
          if (thisType == null) myTypeProcessor.setUnknownElement(rawqualifier);
        }
      }
    }
    else if (rawqualifier instanceof JSSuperExpression) {
      // super takes the first super class of the enclosing class; see
      // processSuperQualifierExpression.
      JSClass jsClass = JSResolveUtil.getClassOfContext(rawqualifier);
      processSuperQualifierExpression((JSSuperExpression)rawqualifier, jsClass);
    }
    else if (rawqualifier instanceof JSFunctionExpression) {
      processFunction((JSFunctionExpression)rawqualifier);
    }
    else if (rawqualifier instanceof JSConditionalExpression) {
      JSConditionalExpression conditionalExpression = (JSConditionalExpression)rawqualifier;
      final JSExpression thenPart = conditionalExpression.getThen();
      final JSExpression elsePart = conditionalExpression.getElse();
      // A branch that exists but can't be typed counts as any; a missing branch counts as null and
      // yields the other branch's type. When one branch is any, the other branch's type with its
      // explicit flag cleared is used, so c ? f() : 1 with untyped f gives number. Otherwise the
      // dialect's common type of both is used; if both branches are missing nothing is added.
      final JSType thenType = getConditionalPartTypeOrAny(conditionalExpression, thenPart);
      final JSType elseType = getConditionalPartTypeOrAny(conditionalExpression, elsePart);
      if (thenType != null || elseType != null) {
        JSType common = null;
        if (elseType == null) {
          common = thenType;
        }
        if (thenType == null) {
          common = elseType;
        }

        if (common == null) {
          if (thenType instanceof JSAnyType) {
            common = replaceTypeSourceByNotExplicitly(conditionalExpression, elseType);
          } else if (elseType instanceof JSAnyType) {
            common = replaceTypeSourceByNotExplicitly(conditionalExpression, thenType);
          } else {
            common = JSTypeUtils.getCommonType(thenType, elseType, DialectDetector.dialectOfElement(conditionalExpression));
          }
        }
        addType(common, conditionalExpression);
      }
    }
    else if (!evaluateDialectSpecificTypes(rawqualifier)) {
      // The dialect hook gets the last chance; an expression it doesn't handle is reported
      // unknown, while a null expression is silently ignored.
      if (rawqualifier != null) myTypeProcessor.setUnknownElement(rawqualifier);
    }
  }

  /**
   * For x as T: when T resolves to a variable declared with type Class, the result is the type *;
   * otherwise T's text is resolved through imports into a type name, and a type with source at T
   * is added without a source element.
   */
  private void resolveAsBinaryOperationExpression(JSExpression rawqualifier, JSExpression rOperand) {
    boolean isClassCast = false;
    if (rOperand instanceof JSReferenceExpression) {
      PsiElement resolve = ((JSReferenceExpression)rOperand).resolve();
      if (resolve instanceof JSVariable && "Class".equals(((JSVariable)resolve).getTypeString())) {
        isClassCast = true;
      }
    }
    if (isClassCast) {
      addType("*", rawqualifier);
    }
    else {
      JSTypeSource source = JSTypeSourceFactory.createTypeSource(rOperand);
      addType(JSTypeUtils.createType(JSImportHandlingUtil.resolveTypeName(rOperand.getText(), rOperand), source), null);
    }
  }

  /**
   * Only the first super class is used; a class without super classes, or a missing class, adds
   * nothing.
   */
  protected void processSuperQualifierExpression(JSSuperExpression rawqualifier, JSClass jsClass) {
    if (jsClass != null) {
      JSClass[] classes = jsClass.getSuperClasses();
      if (classes.length > 0) {
        final JSClass aClass = classes[0];
        addType(aClass.getQualifiedName(), aClass);
      }
    }
  }

  /**
   * Copies the type recursively with the explicit flag cleared; a null copy is treated as
   * impossible and throws IllegalStateException.
   */
  @NotNull
  private static JSType replaceTypeSourceByNotExplicitly(JSExpression conditionalExpression, JSType partType) {
    final JSType type = JSTypeUtils.copyWithExplicitlyDeclaredRecursive(partType, false);
    if (type == null) {
      //noinspection ConstantConditions
      throw new IllegalStateException();
    }
    return type;
  }

  /**
   * Returns null only for a missing part; a part that can't be typed yields any anchored at the
   * whole conditional expression.
   */
  @Nullable
  private JSType getConditionalPartTypeOrAny(JSExpression conditionalExpression, JSExpression part) {
    JSType partType = null;
    if (part != null) {
      partType = JSResolveUtil.getExpressionJSType(part);
      if (partType == null) {
        partType = JSAnyType.get(conditionalExpression, false);
      }
    }
    return partType;
  }

  /**
   * Folds element types left to right into one common type and stops early once it becomes any. An
   * empty slot, as in [1, , 2], counts as the type null. Outside TypeScript each element type
   * passes through getNonValueType; in TypeScript an element without a constant type falls back to
   * the record type of an object literal or to a deferred typeof type of the element. With no
   * element typed at all, the array's element type is any.
   */
  @NotNull
  private JSType getArrayTypeFromExpressions(JSExpression rawqualifier, JSExpression[] expressions) {
    JSType commonType = null;
    boolean isTypeScript = DialectDetector.isTypeScript(rawqualifier);
    for (JSExpression expression : expressions) {
      JSType exprType = expression != null ? getTypeFromConstant(expression, myEcma):
                        JSNamedType.createType("null", JSTypeSourceFactory.createTypeSource(rawqualifier, true), JSContext.INSTANCE);

      if (exprType != null && !isTypeScript) {
        exprType = JSTypeUtils.getNonValueType(exprType);
      }
      if (exprType == null && isTypeScript) {
        if (expression instanceof JSObjectLiteralExpression) {
          exprType = getObjectLiteralType((JSObjectLiteralExpression)expression, true);
        }
        if (exprType == null) {
          exprType = new JSTypeofTypeImpl(expression, JSTypeSourceFactory.createTypeSource(expression, true));
        }
      }
      commonType = commonType != null && exprType != null ?
                   JSTypeUtils.getCommonType(commonType, exprType, DialectDetector.dialectOfElement(rawqualifier)) :
                   exprType;

      if (commonType instanceof JSAnyType) break;
    }

    if (commonType == null) {
      commonType = JSAnyType.get(rawqualifier, false);
    }

    return new JSArrayTypeImpl(commonType, JSTypeSourceFactory.createTypeSource(rawqualifier, true));
  }

  /**
   * Default hook for dialect-only expression kinds; returning false makes the caller report the
   * expression unknown.
   */
  protected boolean evaluateDialectSpecificTypes(JSExpression rawqualifier) {
    return false;
  }

  /**
   * Pushing the new expression makes applyContextAndProcess, processFunction and namespace
   * handling produce the constructed instance instead of the callee's own type; it is popped
   * after, so the stack is restored.
   */
  protected void evaluateNewExpressionTypes(JSNewExpression newExpression) {
    JSExpression methodExpr = newExpression.getMethodExpression();
    myContext.pushJSElementToApply(newExpression);
    evaluateTypes(methodExpr);
    myContext.popJSElementToApply();
  }

  /**
   * Handles several call forms specially before the default path, which pushes the call, evaluates
   * the callee and pops it so the callee type is turned into the call's result.
   */
  protected void evaluateCallExpressionTypes(JSCallExpression callExpression) {
    JSExpression methodExpression = callExpression.getMethodExpression();
    if (methodExpression instanceof JSReferenceExpression) {
      final JSReferenceExpression invoked = (JSReferenceExpression)methodExpression;
      final String referencedName = invoked.getReferenceName();
      final DialectOptionHolder dialect = DialectDetector.dialectOfFile(callExpression.getContainingFile());
      boolean isTypeScript = dialect != null && dialect.isTypeScript;
      // For x.create(arg) in JavaScript whose resolved function has no strict return type, a
      // quoted-string or reference first argument names the result type, e.g. create("a.B") yields
      // named type a.B; once that case applies, the default path is skipped.
      if ("create".equals(referencedName) && dialect != null && dialect.isJavaScript()) {
        Ref<Boolean> processed = Ref.create(false);

        processItem(invoked, JSEvaluateContext.JSEvaluationPlace.REFERENCE_EXPRESSION, (ref) -> {
          boolean hasExplicitReturnType = false;
          PsiElement resolve = ref.resolve();
          if (resolve != null) {
            final JSFunctionItem functionItem = JSPsiImplUtils.calculatePossibleFunction(resolve, ref);
            if (functionItem != null) {
              JSType type = functionItem.getReturnType();
              if (JSTypeUtils.isStrictType(type)) {
                hasExplicitReturnType = true;
              }
            }
          }

          final JSExpression[] arguments = callExpression.getArguments();
          final JSExpression firstArgument = arguments.length > 0 ? arguments[0]:null;

          if (!hasExplicitReturnType &&
            (firstArgument instanceof JSLiteralExpression && ((JSLiteralExpression)firstArgument).isQuotedLiteral() ||
             firstArgument instanceof JSReferenceExpression)
          ) {
            String typeString = firstArgument instanceof JSReferenceExpression ?
              JSQualifiedNameImpl.toString(JSSymbolUtil.getAccurateReferenceName((JSReferenceExpression)firstArgument)) :
              (String)((JSLiteralExpression)firstArgument).getValue();

            if (typeString != null) {
              final JSType type = JSNamedType.createType(typeString, JSTypeSourceFactory.createTypeSource(firstArgument), JSTypeContext.UNKNOWN);
              addType(type, firstArgument);
            }
            processed.set(true);
          }
        });

        if (processed.get()) {
          return;
        }
      } else if (!isTypeScript && ("apply".equals(referencedName) || "call".equals(referencedName))) {
        JSExpression qualifier = invoked.getQualifier();
        if (qualifier != null) {
          Ref<Boolean> referencesLib = Ref.create(false);
          processItem(qualifier, JSEvaluateContext.JSEvaluationPlace.REFERENCE_EXPRESSION, (ref) -> {
            ResolveResult[] resolveResults = invoked.multiResolve(false);

            for(final ResolveResult r:resolveResults) {
              PsiElement element = r.getElement();
              if (element != null) {
                String fileName = element.getContainingFile().getName();
                if ("ECMAScript.js2".equals(fileName) || "EcmaScript.js".equals(fileName) || JavaScriptIndex.LIBS_D_TS.contains(fileName)) {
                  referencesLib.set(true);
                  return;
                }
              }
            }
          });

          if (referencesLib.get()) methodExpression = qualifier;
        }
      }
      else if (!isTypeScript && ("reduce".equals(referencedName) || "reduceRight".equals(referencedName))) {
        JSExpression qualifier = invoked.getQualifier();
        if (qualifier instanceof JSArrayLiteralExpression) {
          JSExpression[] expressions = ((JSArrayLiteralExpression)qualifier).getExpressions();
          if (expressions.length > 0 && expressions[0] != null) methodExpression = expressions[0];
        }
      }
      else {
        // A call that references modules, such as a require call, adds each referenced module with
        // the invoked reference as the processed expression, marking results guessed in
        // TypeScript, and skips the default path.
        final Collection<PsiElement> modules = JSResolveUtil.findReferencedModulesIfRequireCall(callExpression);
        if (!modules.isEmpty()) {
          final JSReferenceExpression previousProcessedExpression = myContext.getProcessedExpression();
          try {
            boolean oldIsTypeGuessed = myContext.isTypeGuessed();
            if (isTypeScript) {
              myContext.setTypeIsGuessed(true);
            }
            myContext.setProcessedExpression(invoked);

            for (final PsiElement resolve : modules) {
              addModuleFromRequire(resolve, callExpression);
            }
            if (isTypeScript) {
              myContext.setTypeIsGuessed(oldIsTypeGuessed);
            }
          } finally {
            myContext.setProcessedExpression(previousProcessedExpression);
          }
          return;
        }
      }
    }
    // Default path: the call stays pending while the callee is evaluated, so the callee's type is
    // converted to the call's result type further down.
    myContext.pushJSElementToApply(callExpression);
    evaluateTypes(methodExpression);
    myContext.popJSElementToApply();
  }

  /**
   * Default handling ignores the call and adds the resolved module; subclasses receive the call to
   * use it.
   */
  protected void addModuleFromRequire(final PsiElement resolve, JSCallExpression callExpression) {
    addTypeFromExternalModuleReferenceResolveResult(resolve);
  }

  /**
   * A JavaScript file contributes its exports, a JSON file is passed to the processor as is, and
   * any other element goes through the general resolve-result handling; a null module adds
   * nothing.
   */
  protected void addTypeFromExternalModuleReferenceResolveResult(@Nullable PsiElement resolve) {
    if (resolve == null) return;
    if(resolve instanceof JSFile) {
      addTypeFromModuleFile((JSFile)resolve);
    } else if (resolve instanceof JsonFile) {
      myTypeProcessor.processResolvedElement(resolve, myContext);
    } else addTypeFromResolveResult(resolve, false);
  }

  /**
   * The module file itself is always reported as a resolved element. Its exported element is then
   * typed inside withJSModule, unless it is the file itself, in which case nothing more is added.
   */
  private void addTypeFromModuleFile(final @NotNull JSFile jsFile) {
    myTypeProcessor.processResolvedElement(jsFile, myContext);
    PsiElement exportedElement = JSResolveUtil.getExportedElement(jsFile);
    final JSReferenceExpression place = myContext.getProcessedExpression();
    final PsiFile placeFile = place != null ? place.getContainingFile() : null;

    // An ES6 module required from a non-ES6 JavaScript file uses its default export instead: an
    // export default that names a local symbol resolves that name locally, an export default of an
    // expression uses that expression, and any other default export element is used as is.
    if (exportedElement == jsFile &&
        jsFile.hasES6Syntax() &&
        placeFile instanceof JSFile &&
        DialectDetector.isJavaScript(placeFile) &&
        !((JSFile)placeFile).hasES6Syntax()) {
      // an ES6 module used from a non-ES6 JavaScript file: take its default export
      JSElement defaultExport = ES6PsiUtil.findDefaultExport(jsFile, null);
      if (defaultExport instanceof ES6ExportDefaultAssignment) {
        String reference = ((ES6ExportDefaultAssignment)defaultExport).getInitializerReference();
        if (reference != null) {
          PsiElement localResolve = JSStubBasedPsiTreeUtil.resolveLocally(reference, defaultExport);
          if (localResolve != null) {
            exportedElement = localResolve;
          }
        } else {
          JSExpression expression = ((ES6ExportDefaultAssignment)defaultExport).getStubSafeExpression();
          if (expression != null) exportedElement = expression;
        }
      } else if (defaultExport != null) exportedElement = defaultExport;
    }

    if (exportedElement != jsFile) {
      PsiElement finalExportedElement = exportedElement;
      myContext.withJSModule(jsFile, () -> addTypeFromResolveResult(finalExportedElement, false));
    }
  }

  /**
   * Reports the namespaces module.exports and exports, both explicitly declared and in the given
   * static or instance context, each through the same stack-absorbing logic as any namespace.
   */
  public static void addDefaultExportNamespaces(@NotNull PsiElement source, @NotNull JSContext jsContext, @NotNull JSEvaluateContext context,
                                                @NotNull JSTypeProcessor processor) {
    final JSNamespace moduleExports = new JSNamespaceImpl(JSQualifiedNameImpl.create("exports", JSQualifiedNameImpl.create("module", null)), jsContext,
                                                          true);
    applyContextAndProcessNamespace(moduleExports, context, source, processor);

    final JSNamespace exports = new JSNamespaceImpl(JSQualifiedNameImpl.create("exports", null), jsContext, true);
    applyContextAndProcessNamespace(exports, context, source, processor);
  }

  /**
   * Adds the type a function contributes and returns whether any type was added. Getters give
   * their return type and setters their parameter type. With no call pending, the function's own
   * type is added; with a call pending, the call is popped, its result type computed, and the call
   * pushed back before returning.
   */
  protected boolean processFunction(@NotNull JSFunction function) {
    boolean hasSomeType = false;
    boolean inCall = myContext.peekJSElementToApply() instanceof JSCallExpression;

    if (function.isGetProperty()) {
      JSType returnType = JSFunctionImpl.getReturnTypeInContext(function, myContext.getProcessedExpression());
      if (returnType != null) {
        addType(returnType, null);
      }
      hasSomeType = returnType != null;
    } else if (function.isSetProperty()) {
      JSType parameterType = JSResolveUtil.getTypeFromSetAccessor(function);
      if (parameterType != null) {
        addType(parameterType, null);
      }
      hasSomeType = parameterType != null;
    } else if (!inCall) {
      // TypeScript functions get a full function type; arrow functions in the current file get a
      // function type built from parameter decorators and the type of the returned expression;
      // others get a named type.
      final JSTypeSource source = JSTypeSourceFactory.createTypeSource(function);
      if (source.getLanguage() == JSTypeSource.SourceLanguage.TS) {
        addType(TypeScriptTypeParser.buildTypeScriptFunctionTypeImpl(function), function);
      } else if (isFromCurrentFile(function) && JSPsiImplUtils.isArrowFunction(function) != null) {
        JSExpression returned = JSPsiImplUtils.tryGetArrowFunctionReturnExpression(function);
        List<JSParameterTypeDecorator> parameterTypes = new SmartList<>();
        for (JSParameterListElement parameter : function.getParameters()) {
          parameterTypes.add(parameter.getTypeDecorator());
        }
        JSTypeSource explicitlyDeclaredSource = JSTypeSourceFactory.createTypeSource(function, true);
        final JSFunctionTypeImpl type = new JSFunctionTypeImpl(explicitlyDeclaredSource, parameterTypes, JSResolveUtil.getExpressionJSType(returned));
        addType(type, function);
      } else {
        JSType functionType;

        // A JavaScript function with a qualified name gets a named type of that name, instance
        // after a prototype reference and static otherwise, e.g. Foo for function Foo; unnamed or
        // non-JavaScript functions get instance Function.
        if (source.getLanguage() == JSTypeSource.SourceLanguage.JS) {
          String name = function.getQualifiedName();
          JSContext staticOrInstance = myContext.wasPrototypeReferenced() ? JSContext.INSTANCE:JSContext.STATIC;
          functionType =
            name != null ? JSNamedType.createType(name, source, staticOrInstance): JSNamedType.createType("Function", source, JSContext.INSTANCE);
        }
        else {
          functionType = JSNamedType.createType("Function", source, JSContext.INSTANCE);
        }

        // After x.prototype was referenced, an instance Object type is added as well.
        if (myContext.wasPrototypeReferenced()) {
          addType(JSNamedType.createType("Object", source, JSContext.INSTANCE), function);
        }
        addType(functionType, function);
      }
      hasSomeType = true;
    } else {
      JSType resultType = null;
      JSElement pop = myContext.popJSElementToApply();
      assert pop instanceof JSCallExpression : "inCall is invalid";
      JSCallExpression callExpression = (JSCallExpression)pop;
      boolean isNewCall = callExpression instanceof JSNewExpression;

      // new on a class constructor gives the class's qualified type; an unnamed function
      // expression that is the export default gives the explicit type named "default" in quotes;
      // any other function gives an instance type named after its qualified or simple name, so new
      // Foo() gives instance Foo.
      if (isNewCall) {
        PsiElement parentClass;
        if (function.isConstructor() &&
            (parentClass = JSResolveUtil.findParent(function)) instanceof JSClass) {
          JSClass clazz = (JSClass)parentClass;

          addType(clazz.getQualifiedName(), clazz);
          hasSomeType = true;
        }
        else {
          if (function instanceof JSFunctionExpression && function.getName() == null && function.getParent() instanceof ES6ExportDefaultAssignment) {
            resultType = JSNamedType.createExplicitlyDeclaredType("\"default\"", function);
          } else {
            String name = getElementQName(function);
            if (name != null) {
              resultType = JSNamedType.createType(name, JSTypeSourceFactory.createTypeSource(function), JSTypeContext.INSTANCE);
            }
          }
        }
      }
      else {
        // A plain call takes the return type in the context of the processed expression.
        resultType = JSFunctionImpl.getReturnTypeInContext(function, myContext.getProcessedExpression());

        // Outside TypeScript each returned object literal is also added as a record type, and an
        // any or Object return type is then dropped so those records stand in for it.
        if (!DialectDetector.isTypeScript(function)) {
          final Collection<JSObjectLiteralExpression> objectLiterals =
            JSStubBasedPsiTreeUtil.findReturnedExpressions(function, JSObjectLiteralExpression.class);
          for(final JSObjectLiteralExpression objectLiteral:objectLiterals) {
            addTypeFromObjectLiteralExpression(objectLiteral, false);
          }
          if (!objectLiterals.isEmpty() && (resultType instanceof JSAnyType || resultType instanceof JSObjectType)) {
            resultType = null;
          }
        }
      }

      if (resultType != null) {
        // Generics in the result are resolved against the call's callee and the function before
        // adding.
        resultType = JSGenericTypesEvaluator.getInstance().evaluateGenerics(resultType, callExpression.getMethodExpression(), function);
        addType(resultType, null);
        hasSomeType = true;
      }
      // The popped call goes back so the caller's later pop, after evaluating the callee, still
      // matches.
      myContext.pushJSElementToApply(callExpression);
    }

    return hasSomeType;
  }

  /**
   * Types a reference expression by resolving it and adding each target's contribution, after
   * first trying a locally evaluated namespace for unqualified references.
   */
  private void processRefExpr(JSReferenceExpression expression) {
    JSReferenceExpression localQualifier;
    final boolean prototypeWasReferenced = myContext.wasPrototypeReferenced();

    // For x.prototype outside TypeScript, x is evaluated instead with the prototype flag set, so
    // functions and namespaces become instance types; the previous flag is restored at the end.
    if ("prototype".equals(expression.getReferenceName()) && !DialectDetector.isTypeScript(expression)) {
      final JSExpression exprQualifier = expression.getQualifier();
      if (exprQualifier instanceof JSReferenceExpression) {
        expression = (JSReferenceExpression)exprQualifier;
        myContext.setPrototypeWasReferenced(true);
      }
    }

    final boolean unqualified = expression.getQualifier() == null;
    final ResolveResult[] resolveResults = getResolveResultsFromQualifier(expression);
    boolean hasSomeType = false;
    // Only non-ECMA, non-TypeScript code evaluates local namespaces; a namespace found here is
    // added as not explicitly declared.
    if (unqualified) {
      JSNamespaceEvaluationResult ns = evaluateNamespaceLocally(expression);

      if (ns != null) {
        ns = ns.withExplicitlyDeclared(false);
        addNamespace(ns, expression);
        PsiElement exprForClassExtending = ns.getSource();
        if (exprForClassExtending instanceof JSReferenceExpression) {
          addAdditionalTypes((JSReferenceExpression)exprForClassExtending, (JSReferenceExpression)exprForClassExtending);
        }
        hasSomeType = true;
      }
    }

    // With no usable targets and no namespace, the reference's own name becomes a static type only
    // when it is the callee of a pending new expression; otherwise the reference is reported
    // unknown.
    if (resolveResults.length > 0 && !shouldSkipProcessing(resolveResults)) {
      final boolean wasGuessed = myContext.isTypeGuessed();
      final JSReferenceExpression previousProcessedExpression = myContext.getProcessedExpression();

      try {
        // Results are marked guessed when they already were or when the qualifier's type is not
        // explicitly declared; both flags are restored in finally.
        myContext.setTypeIsGuessed(wasGuessed || !(qualifierTypeIsExplicitlyDeclared(expression.getQualifier())));
        myContext.setProcessedExpression(expression);

        for (final ResolveResult r : resolveResults) {
          // The running hasSomeType is passed on, so framework handlers and later targets can see
          // that an earlier target already produced a type.
          hasSomeType |= addTypeFromResolveResult(r.getElement(), hasSomeType);
        }
      } finally {
        myContext.setTypeIsGuessed(wasGuessed);
        myContext.setProcessedExpression(previousProcessedExpression);
      }
    }
    else if (!hasSomeType) {
      JSType typeFromReferenceExpression = JSSymbolUtil.createTypeFromReferenceExpression(expression, JSTypeContext.STATIC);
      if (typeFromReferenceExpression != null && myContext.peekJSElementToApply() instanceof JSNewExpression) {
        addType(typeFromReferenceExpression, expression);
      }
      else {
        myTypeProcessor.setUnknownElement(expression);
      }
    }

    // The reference starting the call chain is matched against fixed names in addAdditionalTypes;
    // outside ECMA mode it is replaced by the source of its local namespace when that source is a
    // reference.
    localQualifier = JSUtils.findRefExprThatStartCallChaining(expression);
    if (!myEcma) {
      JSNamespaceEvaluationResult ns = JSSymbolUtil.evaluateNamespaceLocally(localQualifier);
      if (ns != null && ns.getSource() instanceof JSReferenceExpression) {
        localQualifier = (JSReferenceExpression)ns.getSource();
      }
    }
    addAdditionalTypes(localQualifier, expression);
    myContext.setPrototypeWasReferenced(prototypeWasReferenced);
  }

  /**
   * Resolves with multiResolve(false) and asserts that the array is non-null; subclasses can
   * filter the results.
   */
  @NotNull
  protected ResolveResult[] getResolveResultsFromQualifier(@NotNull JSReferenceExpression qualifier) {
    final ResolveResult[] resolveResults = qualifier.multiResolve(false);
    assert resolveResults != null;
    return resolveResults;
  }

  /**
   * Only non-ECMA, non-TypeScript code gets a local namespace; elsewhere this returns null.
   */
  @Nullable
  protected JSNamespaceEvaluationResult evaluateNamespaceLocally(@NotNull JSReferenceExpression expression) {
    return (!myEcma && !DialectDetector.isTypeScript(expression)) ? JSSymbolUtil.evaluateNamespaceLocally(expression):null;
  }

  /**
   * Fewer results than the limit are never skipped; at the limit or above, a single target that is
   * not a TypeScript module, interface or class skips all of them. E.g. 25 TypeScript classes are
   * processed, while 25 results including one variable are skipped.
   */
  private static boolean shouldSkipProcessing(@NotNull ResolveResult[] resolveResults) {
    if (resolveResults.length < MAX_RESOLVE_RESULT_COUNT_TO_EVALUATE) return false;
    for (final ResolveResult result : resolveResults) {
      final PsiElement element = result.getElement();
      if (!(element instanceof TypeScriptModule || element instanceof TypeScriptInterface || element instanceof TypeScriptClass)) {
        return true;
      }
    }

    return false;
  }

  /**
   * Records the target as the context's source, then gives each framework indexing handler the
   * first chance; a handler returning true ends processing with true. Variables are handled
   * separately and pass the incoming hasSomeType through unchanged.
   */
  protected boolean addTypeFromResolveResult(@NotNull final PsiElement resolveResult, boolean hasSomeType) {
    myContext.setSource(resolveResult);

    for (FrameworkIndexingHandler handler : FrameworkIndexingHandler.EP_NAME.getExtensions()) {
      if (handler.addTypeFromResolveResult(this, resolveResult, hasSomeType)) return true;
    }

    if (resolveResult instanceof JSVariable) {
      addTypeFromVariableResolveResult((JSVariable)resolveResult);
    }
    else {
      hasSomeType = addTypeFromElementResolveResult(resolveResult, hasSomeType);
    }
    return hasSomeType;
  }

  /**
   * Default hook: qualifiers count as explicitly typed, so resolve results are not marked guessed
   * because of the qualifier alone.
   */
  protected boolean qualifierTypeIsExplicitlyDeclared(@Nullable final JSExpression qualifier) {
    return true;
  }

  /**
   * Finds a variable's type: its declared type, else, for a parameter in the current file, an AMD
   * module or the type inferred from the parameter's context. A usable type is added with the
   * explicit marker; otherwise initializers, earlier definitions or for-in loops are tried. The
   * guessed flag and the stack size are restored at the end.
   */
  protected void addTypeFromVariableResolveResult(@NotNull JSVariable jsVariable) {
    final JSReferenceExpression expression = myContext.getProcessedExpression();
    final boolean wasGuessed = myContext.isTypeGuessed();
    // Stack depth on entry; every element pushed below this point, by any branch, is popped again
    // before returning.
    int jsElementsToApplySize = myContext.getJSElementsToApply().size();

    JSType variableType = jsVariable.getType();
    if (variableType == null && jsVariable instanceof JSParameter && isFromCurrentFile(jsVariable)) {
      // A parameter fed by an AMD require list is typed from the module and returns at once.
      if (addTypeFromAmdModuleReference((JSParameter)jsVariable)) return;
      variableType = JSContextTypeEvaluator.getParameterType((JSParameter)jsVariable, myContext);
    }
    // A rest parameter becomes an array of its element type; with no element type the array wraps
    // null, with a source taken from the parameter's type decorator and its explicit flag.
    if (jsVariable instanceof JSParameter && ((JSParameter)jsVariable).isRest()) {
      JSTypeSource typeSource = variableType != null ? variableType.getSource():JSTypeSourceFactory.createTypeSource(jsVariable, ((JSParameter)jsVariable).getTypeDecorator().isExplicitlyDeclared());
      variableType = new JSArrayTypeImpl(variableType, typeSource);
    }
    variableType = substituteThisType(variableType, jsVariable);

    // Type guards around the processed reference may narrow the variable's type before it is used.
    if (expression != null && JSTypeGuardChecker.isAvailable(expression, variableType)) {
      String name = jsVariable.getName();
      if (name != null) {
        variableType = new JSTypeGuardChecker(expression, variableType, name).getNarrowedType();
      }
    }
    // The hook decides whether the variable type counts as explicit; by default any non-null type
    // does.
    boolean haveExplicitType = useVariableType(variableType);
    if (haveExplicitType) {
      addType(variableType, EXPLICIT_TYPE_MARKER_ELEMENT);
    }

    if (!haveExplicitType) {
      // A function expression initializer is handled as a function, so calls and new apply to it.
      JSFunctionExpression functionExpression = jsVariable.tryGetFunctionExpressionInitializer();
      if (functionExpression != null) {
        processFunction(functionExpression);
      } else {

        if (isFromCurrentFile(jsVariable)) {
          // Stack size before the destructuring lookup; whatever this branch leaves above it is
          // popped after.
          int sizeBefore = myContext.getJSElementsToApply().size();

          JSInitializerOwner initializerOwner = JSDestructuringUtil.findDestructuringParent(jsVariable,
                                                                                            myContext,
                                                                                            (owner) -> owner.getInitializer() != null);
          JSExpression initializer = initializerOwner != null ? initializerOwner.getInitializer():null;
          if (initializer != null) {
            boolean inCall = !myContext.isJSElementsToApplyEmpty();
            // var x = null with no element pending gives any instead of the null type; any other
            // initializer is evaluated with the guessed flag set.
            if (!inCall &&
                initializer instanceof JSLiteralExpression &&
                initializer.getNode().findChildByType(NULL_KEYWORD) != null) {
              addType(JSAnyType.get(initializer, false), initializer);
            }
            else {
              myContext.setTypeIsGuessed(true);
              evaluateCachedTypes(initializer);
            }
          }
          else {
            // Without an initializer, an unqualified reference walks up its scope for a definition
            // of the same name; failing that, a for-in declaration variable takes the loop's key
            // or element type, and otherwise the variable is reported unknown.
            boolean hasSomeInfoAboutVar = false;
            if (expression != null && expression.getQualifier() == null) {
              SinkResolveProcessor<?> processor = new SinkResolveProcessor<>(expression.getText(), true, new ResolveResultSink(null, expression.getText()));
              hasSomeInfoAboutVar = findDef(expression, processor);
            }

            if (!hasSomeInfoAboutVar && variableType == null) {
              final PsiElement grandParent = jsVariable.getParent().getParent();
              if (grandParent instanceof JSForInStatement && jsVariable.getParent() == ((JSForInStatement)grandParent).getDeclarationStatement()) {
                variableType = getLoopVarType(expression, jsVariable, (JSForInStatement) grandParent);
              }
              if (!hasSomeInfoAboutVar && variableType == null) myTypeProcessor.setUnknownElement(jsVariable);
            }
          }

          while(myContext.getJSElementsToApply().size() > sizeBefore) myContext.popJSElementToApply();
        }
      }
    }
    // The variable's own qualified namespace is added too, unless it already has an explicit
    // strict type.
    if (!haveExplicitType || !JSTypeUtils.isStrictType(variableType)) {
      addNamespaceFromQualifiedNamedElement(jsVariable);
    }
    myContext.setTypeIsGuessed(wasGuessed);

    while(myContext.getJSElementsToApply().size() > jsElementsToApplySize) myContext.popJSElementToApply();
  }

  /**
   * Hook for dialects that replace this types in variable types; the default returns the type
   * unchanged.
   */
  protected JSType substituteThisType(JSType type, JSVariable jsVariable) {
    return type;
  }

  /**
   * When the parameter receives an AMD require argument, the last reference of that string is
   * resolved: a JavaScript file contributes its exports, and an implicit AMD module name gives a
   * static named type of that name with the explicit marker. Returns whether anything was added.
   */
  protected boolean addTypeFromAmdModuleReference(@NotNull JSParameter parameter) {
    boolean result = false;
    JSLiteralExpression amdModuleReference = JSSymbolUtil.getParameterInitializationIfRequireArgument(parameter);
    if (amdModuleReference != null) {
      final PsiReference[] references = amdModuleReference.getReferences();
      if (references.length > 0) {
        PsiElement resolve = references[references.length - 1].resolve();
        if (resolve instanceof JSFile) {
          addTypeFromModuleFile((JSFile)resolve);
          result = true;
        } else if (resolve instanceof JSImplicitElement && JSAmdPsiUtil.isAmdModuleName((JSImplicitElement)resolve)) {
          final PsiElement parent = resolve.getParent();
          assert parent instanceof JSLiteralExpression;
          String moduleName = ((JSImplicitElement)resolve).getName();
          final JSType type = JSNamedType.createType(
            moduleName,
            JSTypeSourceFactory.createTypeSource(resolve, true),
            JSContext.STATIC
          );
          addType(type, EXPLICIT_TYPE_MARKER_ELEMENT);
          result = true;
        }
      }
    }

    return result;
  }

  /**
   * Hook deciding whether a variable type is used as its explicit type; the default accepts any
   * non-null type.
   */
  protected boolean useVariableType(JSType type) {
    return type != null;
  }

  /**
   * Compares the element's file with the processed expression's file, or the target file when no
   * expression is being processed; used to limit initializer evaluation to the file under
   * analysis.
   */
  public boolean isFromCurrentFile(@NotNull final PsiElement element) {
    PsiElement context = myContext.getProcessedExpression();
    if (context == null) context = myContext.targetFile;
    return context != null && context.getContainingFile().isEquivalentTo(element.getContainingFile());
  }

  /**
   * The cached whole-expression result is used only with nothing pending and no prototype
   * reference, since it is computed without those adjustments; otherwise the expression is
   * evaluated directly in the current context. A null cached result, from a cycle, adds nothing.
   */
  protected void evaluateCachedTypes(@NotNull JSExpression expression) {
    if (!myContext.wasPrototypeReferenced() &&
        myContext.isJSElementsToApplyEmpty()) {
      final JSTypeEvaluationResult result = getExpressionType(expression);

      if (result != null) {
        List<JSTypeEvaluationResult.JSTypeEvaluationResultElement> results = result.getResults();

        for (JSTypeEvaluationResult.JSTypeEvaluationResultElement element : results) {
          addTypeEvaluationResultElement(element);
        }
      }
    }
    else {
      evaluateTypes(expression);
    }
  }

  /**
   * Dispatches on the kind of resolve target and reports the target unknown when no branch
   * produced a type.
   */
  protected boolean addTypeFromElementResolveResult(PsiElement resolveResult, boolean hasSomeType) {
    if (resolveResult instanceof JSImplicitElement) {
      boolean typeAdded = false;

      final JSImplicitElement implicitElement = (JSImplicitElement)resolveResult;
      // An implicit element with a type string adds that type and then also its static namespace.
      // Without a type string, one that provides a namespace adds a static named type of its
      // qualified name instead.
      final String typeString = implicitElement.getTypeString();
      if (typeString != null) {
        JSType type = JSTypeUtils.createType(typeString, JSTypeSourceFactory.createTypeSource(resolveResult, true));

        addType(type, resolveResult);
        typeAdded = true;
      }
      if (!typeAdded && implicitElement.getType().providesNamespace()) {
        final JSTypeSource typeSource =
          JSTypeSourceFactory.createTypeSource(resolveResult, implicitElement.isNamespaceExplicitlyDeclared());
        JSType jsType = JSNamedType.createType(implicitElement.getQualifiedName(), typeSource, JSContext.STATIC);

        addType(jsType, resolveResult);
      } else {
        JSNamespace namespace = new JSNamespaceImpl(
          JSQualifiedNameImpl.fromQualifiedNamedElement(implicitElement),
          JSContext.STATIC,
          implicitElement.isNamespaceExplicitlyDeclared()
        );
        addNamespace(namespace, resolveResult);
      }
      hasSomeType = true;
    }
    else if (resolveResult instanceof JSProperty) {
        hasSomeType |= addTypeFromProperty((JSProperty) resolveResult);
    }
    else if (resolveResult instanceof JSClass || (resolveResult instanceof JSFunction && ((JSFunction)resolveResult).isConstructor() && resolveResult.getParent() instanceof JSClass)) {
      addTypeFromClass(resolveResult, null);
      hasSomeType = true;
    }
    else if (resolveResult instanceof JSObjectLiteralExpression) {
      addTypeFromObjectLiteralExpression((JSObjectLiteralExpression)resolveResult, false);
    }
    else if (resolveResult instanceof JSDefinitionExpression) {
      JSType loopVarType = null;
      PsiElement resolveResultParent;
      // A for-in loop's variable expression takes the loop type; any other definition, including a
      // for-each whose component type is unknown, is typed from the definition itself.
      if ((resolveResultParent = resolveResult.getParent()) instanceof JSForInStatement &&
          resolveResult == ((JSForInStatement)resolveResultParent).getVariableExpression()) {
        loopVarType = getLoopVarType(myContext.getProcessedExpression(), resolveResult, (JSForInStatement)resolveResultParent);
      }

      if (loopVarType == null) {
        addTypeFromDefExpr((JSDefinitionExpression)resolveResult);
      }
      hasSomeType = true;
    } else if (addTypeFromDialectSpecificElements(resolveResult)) {
      hasSomeType = true;
    } else if (resolveResult instanceof JSFunction) {
      if (processFunction((JSFunction)resolveResult)) {
        hasSomeType = true;
      }
    } else if (resolveResult instanceof JSNamedElement) {
      // Other named elements give a static type named after their qualified name, or their simple
      // name when they have none.
      String name = getElementQName((JSNamedElement)resolveResult);

      if (name != null) {
        final JSType jsType = JSNamedType.createType(name, JSTypeSourceFactory.createTypeSource(resolveResult), JSContext.STATIC);
        addType(jsType, resolveResult);
      }
    } else if (resolveResult instanceof JSLiteralExpression) {
      addTypeFromLiteralExpression((JSExpression)resolveResult);
      hasSomeType = true;
    } else if (resolveResult instanceof JSExpressionStatement) {
      // An expression statement is typed from its doc comment when that names a valid type,
      // resolved through imports.
      String docType = JSDocumentationUtils.findType(resolveResult);

      if (BaseJSSymbolProcessor.isValidType(docType)) {
        addType(JSImportHandlingUtil.resolveTypeName(docType, resolveResult), null);
        hasSomeType = true;
      }
    } else if (resolveResult instanceof JsonElement) {
      myTypeProcessor.processResolvedElement(resolveResult, myContext);
      hasSomeType = true;
    }
    if (!hasSomeType && resolveResult != null) myTypeProcessor.setUnknownElement(resolveResult);
    return hasSomeType;
  }

  /**
   * Adds a property's type and returns whether one was added: its declared type, else a locally
   * resolvable initializer reference, else what its initializer provides.
   */
  private boolean addTypeFromProperty(@NotNull JSProperty property) {
    boolean typeAdded = false;
    JSType jsType = property.getType();

    if (jsType != null) {
      addType(jsType, property);
      typeAdded = true;
    }
    else if (tryAddTypeFromInitializerReference(property)) {
      typeAdded = true;
    }
    else {
      JSFunction functionInitializer = property.tryGetFunctionInitializer();
      JSObjectLiteralExpression objectLiteralExpression = property.getObjectLiteralExpressionInitializer();

      // Outside TypeScript, a property initialised with a non-accessor function or an object
      // literal provides a static named type of its qualified name, e.g. a.foo for foo inside the
      // literal assigned to a.
      boolean providesNamespace = functionInitializer != null && !functionInitializer.isGetProperty() && !functionInitializer.isSetProperty() || objectLiteralExpression != null;
      boolean isTypeScript = DialectDetector.isTypeScript(property);
      String qualifiedName;

      if (!isTypeScript && providesNamespace && (qualifiedName = property.getQualifiedName()) != null) {
        final JSType type =
          JSNamedType.createType(qualifiedName, JSTypeSourceFactory.createTypeSource(property, false), JSContext.STATIC);
        addType(type, property);
        typeAdded = true;
      }

      // A property with another value is typed from that value, only in the current file; function
      // and object literal initializers are processed as well, with results marked guessed outside
      // TypeScript.
      if (functionInitializer == null && objectLiteralExpression == null) {
        JSExpression value;
        if (isFromCurrentFile(property) && (value = property.getValue()) != null) {
          evaluateCachedTypes(value);
          typeAdded = true;
        }
      }
      else {
        boolean wasGuessed = myContext.isTypeGuessed();
        myContext.setTypeIsGuessed(!isTypeScript);

        if (functionInitializer != null) {
          typeAdded |= processFunction(functionInitializer);
        }
        else {
          addTypeFromObjectLiteralExpression(objectLiteralExpression, false);
          typeAdded = true;
        }
        myContext.setTypeIsGuessed(wasGuessed);
      }
    }
    return typeAdded;
  }

  /**
   * Adds the element's qualified name as a static namespace that is not explicitly declared.
   */
  protected void addNamespaceFromQualifiedNamedElement(@NotNull JSQualifiedNamedElement element) {
    JSNamespace namespace = new JSNamespaceImpl(JSQualifiedNameImpl.fromQualifiedNamedElement(element), JSContext.STATIC, false);
    addNamespace(namespace, element);
  }

  /**
   * Default hook adding nothing for classes; dialect subclasses supply class types.
   */
  protected void addTypeFromClass(@NotNull PsiElement resolveResult, @Nullable PsiElement constructor) { }

  /**
   * A for-each loop variable gets the collection's component type; a for-in variable gets string,
   * explicit only in TypeScript, e.g. for (k in obj) gives k type string.
   */
  private JSType getLoopVarType(@Nullable JSReferenceExpression expression, PsiElement element, JSForInStatement forInStatement) {
    JSType loopVarType;

    if (forInStatement.isForEach()) {
      loopVarType = evalComponentTypeFromArrayExpression(expression, forInStatement.getCollectionExpression());
    } else {
      loopVarType = JSNamedType.createType("string", JSTypeSourceFactory.createTypeSource(element, DialectDetector.isTypeScript(element)), JSContext.INSTANCE);
      addType(loopVarType, element);
    }
    return loopVarType;
  }

  /**
   * Default hook handling no dialect elements; returning true marks the target as typed.
   */
  protected boolean addTypeFromDialectSpecificElements(PsiElement resolveResult) {
    return false;
  }

  /**
   * Adds and returns the component type of the collection's cached type. A ResolveProcessor
   * additionally receives concrete elements: for arr[2] with an array literal or JSON array source
   * only that element, otherwise every object literal element of an array literal.
   */
  @Nullable
  public JSType evalComponentTypeFromArrayExpression(@Nullable JSExpression rawqualifier, @Nullable JSExpression collectionExpression) {
    if (collectionExpression == null) {
      return null;
    }
    final JSTypeEvaluationResult result = getExpressionType(collectionExpression);

    if (result == null) {
      return null;
    }
    List<JSTypeEvaluationResult.JSTypeEvaluationResultElement> results = result.getResults();

    if (myTypeProcessor instanceof ResolveProcessor) {
      int index = -1;

      if (rawqualifier instanceof JSIndexedPropertyAccessExpression) {
        JSExpression indexExpression = ((JSIndexedPropertyAccessExpression)rawqualifier).getIndexExpression();
        // Only numeric literals holding a Long from 0 up to Integer.MAX_VALUE give an index;
        // arr[1.5] or arr[i] keep -1 and fall back to all object literals.
        if (indexExpression instanceof JSLiteralExpression && ((JSLiteralExpression)indexExpression).isNumericLiteral()) {
          final Object value = ((JSLiteralExpression)indexExpression).getValue();
          assert value instanceof Double || value instanceof Long : indexExpression.getText();
          if (value instanceof Long && (Long) value >= 0 && (Long) value <= Integer.MAX_VALUE) index = Math.toIntExact((Long) value);
        }
      }

      for(final JSTypeEvaluationResult.JSTypeEvaluationResultElement element:results) {
        PsiElement source = element.getSource();
        if (source instanceof JsonFile) {
          source = ((JsonFile)source).getTopLevelValue();
        }
        if (source instanceof JSArrayLiteralExpression) {
          final JSExpression[] expressions = ((JSArrayLiteralExpression)source).getExpressions();
          if (index >= 0 && index < expressions.length) {
            addTypeFromElementResolveResult(expressions[index], false);
          }
          else {
            for (final JSExpression expr : expressions) {
              if (expr instanceof JSObjectLiteralExpression) {
                addTypeFromObjectLiteralExpression((JSObjectLiteralExpression)expr, false);
              }
            }
          }
        } else if (source instanceof JsonArray) {
          List<JsonValue> values = ((JsonArray)source).getValueList();
          if (index >= 0 && index < values.size()) {
            myTypeProcessor.processResolvedElement(values.get(index), myContext);
          }
        }
      }
    }
    return addComponentTypeFromProcessor(rawqualifier, result.getType());
  }

  /**
   * A union type is handled member by member and returns null, so string[] | number[] adds string
   * and number separately. Otherwise the component type, or any when there is none, is added with
   * the container source's explicit flag.
   */
  @Nullable
  protected JSType addComponentTypeFromProcessor(@Nullable JSExpression rawqualifier, @Nullable JSType type) {
    type = JSTypeUtils.getValuableType(type);
    if (type != null) {
      if (type instanceof JSCompositeTypeImpl) {
        for(final JSType typeOption: ((JSCompositeTypeImpl)type).getTypes()) {
          addComponentTypeFromProcessor(rawqualifier, typeOption);
        }
        return null;
      }

      final JSTypeSource source = type.getSource();

      type = JSTypeUtils.getComponentType(type);

      if (type == null) {
        type = JSAnyType.get(rawqualifier, false);
      }

      type = JSTypeUtils.copyWithExplicitlyDeclared(type, source.isExplicitlyDeclared());
      addType(type, rawqualifier);
      return type;
    }

    return null;
  }

  /**
   * A literal without a constant type is reported unknown.
   */
  protected void addTypeFromLiteralExpression(@NotNull JSExpression rawqualifier) {
    JSType type = getTypeFromConstant(rawqualifier, myEcma);

    if (type != null) {
      addType(type, rawqualifier);
    }
    else {
      myTypeProcessor.setUnknownElement(rawqualifier);
    }
  }

  /**
   * Maps a literal's first token to a type name; the == comparisons below are reference checks
   * that hold because type only ever holds one of the literals assigned here.
   */
  @Nullable
  public static JSType getTypeFromConstant(final @NotNull JSExpression rawqualifier, boolean ecma) {
    final ASTNode childNode = rawqualifier.getNode().getFirstChildNode();
    final IElementType constantType = childNode.getElementType();
    String type = (constantType == STRING_LITERAL || constantType == SINGLE_QUOTE_STRING_LITERAL || constantType == BACKQUOTE) ? "string":
                  (constantType == NUMERIC_LITERAL ? "number": (constantType == REGEXP_LITERAL ? "RegExp":
                   (constantType == XML_START_TAG_START ? "XML":
                    (constantType == XML_START_TAG_LIST ? "XMLList":
                     (constantType == TRUE_KEYWORD || constantType == FALSE_KEYWORD ? "boolean" :
                      (constantType == NULL_KEYWORD && !ecma ? "null": (constantType == UNDEFINED_KEYWORD && !ecma ? "undefined": null)))))));

    // In ECMA mode a number without a dot becomes int, so 42 is int, 4.2 is number and 1e3 is int.
    if (type == "number" && ecma) {
      String text = childNode.getText();
      if (text.indexOf('.') == -1) {
        type = "int";
      }
    }

    if ((type == "XMLList" || type == "XML") && DialectDetector.isTypeScript(rawqualifier)) {
      type = null;
    }

    String literalText;
    // String literals of at least two characters become string literal types with the first and
    // last characters removed, so 'ab' gives literal type ab.
    if (type == "string" && (literalText = childNode.getText()).length() >= 2) {
      return new JSStringLiteralTypeImpl(literalText.substring(1,literalText.length() - 1), JSTypeSourceFactory.createTypeSource(rawqualifier, true));
    }
    if (type != null) {
      return JSNamedType.createType(type, JSTypeSourceFactory.createTypeSource(rawqualifier, true), JSContext.INSTANCE);
    }
    return null;
  }

  /**
   * Outside TypeScript, chains starting with $ or jQuery.$ also get the named type jQuery, and a
   * bare $ qualifier also gets HTMLElement; a pending call is popped around these so the fixed
   * types aren't turned into call results, then pushed back.
   */
  private void addAdditionalTypes(@NotNull JSReferenceExpression localQualifier, @NotNull JSReferenceExpression qualifier) {
    if (DialectDetector.isTypeScript(localQualifier)) return;
    String localQualifierText = localQualifier.getText();

    if ("$".equals(localQualifierText) || "jQuery.$".equals(localQualifierText)) {
      JSElement peek = myContext.peekJSElementToApply();
      if (peek instanceof JSCallExpression) myContext.popJSElementToApply();

      JSTypeSource typeSource = JSTypeSourceFactory.createTypeSource(localQualifier, false);
      addType(JSNamedType.createType("jQuery", typeSource, JSContext.UNKNOWN), localQualifier);
      if (peek instanceof JSCallExpression) myContext.pushJSElementToApply(peek);
    }
    if ("$".equals(qualifier.getText())) {
      JSElement peek = myContext.peekJSElementToApply();
      if (peek instanceof JSCallExpression) myContext.popJSElementToApply();

      JSTypeSource typeSource = JSTypeSourceFactory.createTypeSource(localQualifier, false);
      addType(JSNamedType.createType("HTMLElement", typeSource, JSContext.UNKNOWN), localQualifier);
      if (peek instanceof JSCallExpression) myContext.pushJSElementToApply(peek);
    } else if ("getComponentById".equals(qualifier.getReferencedName())) {
      tryAddBindowsType(qualifier);
    }
  }

  /**
   * For getComponentById("id") in code whose file has a context element inside an .xml file,
   * implicit elements indexed under that id in the host file are found, and each enclosing tag's
   * local name prefixed with Bi becomes a type, e.g. tag Button gives BiButton. Any missing piece
   * ends silently.
   */
  private void tryAddBindowsType(final JSReferenceExpression qualifier) {
    final PsiElement element = qualifier.getParent();
    if (!(element instanceof JSCallExpression)) return;
    final JSArgumentList argumentList = ((JSCallExpression)element).getArgumentList();
    if (argumentList == null) return;
    final JSExpression[] expressions = argumentList.getArguments();
    if (expressions.length == 0 || !(expressions[0] instanceof JSLiteralExpression)) return;
    final String val = StringUtil.stripQuotesAroundValue(expressions[0].getText());
    final PsiElement contextElement = qualifier.getContainingFile().getContext();
    if (contextElement == null) return;

    final PsiFile containingFile = contextElement.getContainingFile();
    if (!isBindowsXml(containingFile)) return;

    final JSIndexContent content = JSIndexContent.get(containingFile);
    final Collection<JSImplicitElementsIndex.JSElementProxy> proxies = content.getImplicitElements().get(val);
    if(proxies == null) return;

    for(final JSImplicitElementsIndex.JSElementProxy proxy:proxies) {
      final PsiElement elementAtOffset = proxy.toOffsetBasedImplicitElement(containingFile).getElementAtOffset();
      if (elementAtOffset != null) {
        final XmlTag tag = PsiTreeUtil.getParentOfType(elementAtOffset, XmlTag.class);
        if (tag != null) {
          final JSType type = JSNamedType.createType("Bi" + tag.getLocalName(), JSTypeSourceFactory.createTypeSource(elementAtOffset), JSContext.UNKNOWN);
          myTypeProcessor.process(type, myContext, elementAtOffset);
        }
      }
    }
  }

  /**
   * True for an XmlFile whose name ends with .xml.
   */
  public static boolean isBindowsXml(final PsiFile containingFile) {
    return containingFile.getName().endsWith(".xml") && containingFile instanceof XmlFile;
  }

  /**
   * Prefers the qualified name and falls back to the simple name; returns null only when both are
   * null.
   */
  @Nullable
  private static String getElementQName(JSNamedElement psiElement) {
    String name = null;
    if (psiElement instanceof JSQualifiedNamedElement) {
      name = ((JSQualifiedNamedElement)psiElement).getQualifiedName();
    }
    if (name == null) name = psiElement.getName();
    return name;
  }

  /**
   * With a destructuring property pending, only the literal's property of that name is typed and
   * the pending element is restored; otherwise the literal's record type is processed, plus a
   * namespace for each extended type name it declares.
   */
  private void addTypeFromObjectLiteralExpression(JSObjectLiteralExpression expression, boolean evaluatePropertyTypes) {
    if (myContext.peekJSElementToApply() instanceof JSDestructuringProperty) {
      final JSDestructuringProperty pop = (JSDestructuringProperty)myContext.popJSElementToApply();
      String name = pop.getName();
      final JSProperty property = expression.findProperty(name);

      if (property != null) {
        addTypeFromProperty(property);
      }
      myContext.pushJSElementToApply(pop);
    } else {
      final JSRecordType recordType = getObjectLiteralType(expression, evaluatePropertyTypes);
      myTypeProcessor.process(recordType, myContext, expression);

      final String[] extendedClasses = expression.getExtendedTypes();
      for(String extendedType:extendedClasses) {
        final JSNamespace namespace = JSNamespaceImpl.fromNamepath(extendedType, true);
        addNamespace(namespace, expression);
      }
    }
  }

  /**
   * Collects one member per named property, using a computed name without its brackets when there
   * is no plain name; unnamed properties are skipped. Without evaluatePropertyTypes members carry
   * names only, with null types.
   */
  @NotNull
  private static JSRecordType getObjectLiteralType(final JSObjectLiteralExpression expression, final boolean evaluatePropertyTypes) {
    final JSProperty[] properties = expression.getProperties();
    final JSTypeSource typeSource = JSTypeSourceFactory.createTypeSource(expression, DialectDetector.isTypeScript(expression));
    List<JSRecordType.TypeMember> typeMembers = new ArrayList<>();

    for (JSProperty property : properties) {
      String name = property.getName();
      if (name == null && property instanceof JSComputedPropertyNameOwner) {
        name = JSPsiImplUtils.getComputedPropertyNameWithoutBrackets((JSComputedPropertyNameOwner)property);
      }
      if (name != null) {
        JSType type = null;
        if (evaluatePropertyTypes) {
          if (property instanceof ES6FunctionProperty) {
            type = TypeScriptTypeParser.buildTypeScriptFunctionTypeImpl((ES6FunctionProperty)property);
          } else {
            type = JSResolveUtil.getExpressionJSType(property.getValue());
          }
        }
        typeMembers.add(new JSRecordTypeImpl.PropertySignatureImpl(name, type, false, property));
      }
    }
    return new JSRecordTypeImpl(typeSource, typeMembers);
  }

  /**
   * Walks up the scope from the reference with the given processor; only a definition expression
   * result is typed, and the return says whether one was found.
   */
  @SuppressWarnings({"unchecked"})
  private boolean findDef(@NotNull JSReferenceExpression qualifier, @NotNull SinkResolveProcessor processor) {
    final PsiElement parent = qualifier.getParent();
    JSResolveUtil.treeWalkUp(processor, qualifier, parent, qualifier);
    final PsiElement jsElement = processor.getResult();
    if (jsElement instanceof JSDefinitionExpression) {
      addTypeFromDefExpr((JSDefinitionExpression)jsElement);
      return true;
    }
    return false;
  }

  /**
   * Adds the definition's type and stops if it is explicit. A function expression initializer is
   * processed as a function when an element is pending, ending here if that yields a type.
   */
  private void addTypeFromDefExpr(@NotNull JSDefinitionExpression psiElement) {
    JSType jsType = psiElement.getType();
    if (jsType != null) {
      addType(jsType, psiElement);
      if (jsType.getSource().isExplicitlyDeclared()) return;
    }

    final JSFunctionExpression initializer = psiElement.tryGetFunctionExpressionInitializer();
    final boolean canHaveType = initializer != null && !myContext.isJSElementsToApplyEmpty();

    if (canHaveType && processFunction(initializer)) {
      return;
    }

    final String qualifiedName = psiElement.getQualifiedName();
    boolean initializerProcessed = false;

    // In the current file, and unless the context reports the qualified name as already processed,
    // the rightmost operand of the assignment is evaluated.
    if (isFromCurrentFile(psiElement) && !myContext.ensureProcessed(qualifiedName)) {
      JSExpression expr = JSPsiImplUtils.getRightmostOperand(psiElement);
      if (expr != null) {
        evaluateCachedTypes(expr);
        initializerProcessed = true;
      }
    }

    if (!canHaveType && jsType == null) myTypeProcessor.setUnknownElement(psiElement);

    // Without an evaluated initializer, a locally resolvable initializer reference ends
    // processing.
    if (!initializerProcessed && tryAddTypeFromInitializerReference(psiElement)) return;

    // An explicitly declared namespace is added, instance after a prototype reference and static
    // otherwise, with the explicit marker as source when its doc comment has a namespace tag.
    if (psiElement.isNamespaceExplicitlyDeclared() && qualifiedName != null) {
      final JSContext jsContext = myContext.wasPrototypeReferenced() ? JSContext.INSTANCE : JSContext.STATIC;
      final JSDocComment comment = JSStubBasedPsiTreeUtil.findDocComment(psiElement);
      boolean explicitType = comment != null && comment.hasNamespaceTag();
      JSNamespace namespace = new JSNamespaceImpl(
        JSQualifiedNameImpl.fromQualifiedName(qualifiedName), jsContext, explicitType);

      addNamespace(namespace, explicitType ? EXPLICIT_TYPE_MARKER_ELEMENT:psiElement);
    }
  }

  /**
   * Takes the reference text that initializes a definition, property or variable, ignoring quoted
   * strings, and resolves it locally from the element's parent; a qualified named result is typed
   * under the recursion guard, and the return tells whether that happened.
   */
  private boolean tryAddTypeFromInitializerReference(@NotNull PsiElement resolveResult) {
    String initializerReference =
      resolveResult instanceof JSDefinitionExpression ? ((JSDefinitionExpression)resolveResult).getInitializerReference():(resolveResult instanceof JSProperty ? ((JSProperty)resolveResult).getInitializerReference():(resolveResult instanceof JSVariable? ((JSVariable)resolveResult).getLiteralOrReferenceInitializerText():null));

    if (initializerReference != null && !StringUtil.isQuotedString(initializerReference)) {
      PsiElement localResolve = JSStubBasedPsiTreeUtil.resolveLocally(initializerReference, resolveResult.getParent());

      if (localResolve instanceof JSQualifiedNamedElement) {
        processItem(localResolve, JSEvaluateContext.JSEvaluationPlace.DEFAULT, (e) -> { addTypeFromResolveResult(e, false); });
        return true;
      }
    }
    return false;
  }

  /**
   * Adds the operand's type for the whole expression, or reports the expression unknown when there
   * is none.
   */
  private void simpleEvalType(JSExpression rawqualifier, JSExpression operand) {
    JSType evaluatedType = JSResolveUtil.getExpressionJSType(operand);
    if (evaluatedType != null) {
      addType(evaluatedType, rawqualifier);
    }
    else {
      myTypeProcessor.setUnknownElement(rawqualifier);
    }
  }

  /**
   * Runs the action unless the element is already being processed at the same place, which breaks
   * evaluation cycles; in that case a QualifiedItemProcessor is marked Undefined and false is
   * returned. The element is registered only for the duration of the action.
   */
  protected <T extends PsiElement> boolean processItem(@NotNull T element, @NotNull final JSEvaluateContext.JSEvaluationPlace place, @NotNull ParameterizedRunnable<T> runnable) {
    if (myContext.isAlreadyProcessingItem(element, place)) {
      if (myTypeProcessor instanceof QualifiedItemProcessor) {
        ((QualifiedItemProcessor)myTypeProcessor).resolved = QualifiedItemProcessor.TypeResolveState.Undefined;
      }
      return false;
    }
    try {
      myContext.addProcessingItem(element, place);
      runnable.run(element);
    }
    finally {
      myContext.removeProcessingItem(element, place);
    }
    return true;
  }

  /**
   * Static guard for callers outside an evaluator; with no evaluation running on this thread, the
   * action runs without any guard.
   */
  public static <T extends PsiElement> void processWithEvaluationGuard(
    @NotNull T element,
    @NotNull final JSEvaluateContext.JSEvaluationPlace place,
    @NotNull ParameterizedRunnable<T> runnable
  ) {
    JSEvaluateContext context = contextHolder.get();
    if (context != null && context.isAlreadyProcessingItem(element, place)) return;
    try {
      if (context != null) context.addProcessingItem(element, place);
      runnable.run(element);
    }
    finally {
      if (context != null) context.removeProcessingItem(element, place);
    }
  }
}
