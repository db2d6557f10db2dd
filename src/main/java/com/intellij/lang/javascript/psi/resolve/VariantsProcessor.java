/*
 * Collects JavaScript completion variants for one completion context and ranks them so that most
 * names end with a single best lookup element. The constructor inspects the context: a qualified
 * or unqualified reference, an object-literal property, or a doc tag value. It evaluates qualifier
 * and expected types into the inherited type info and decides whether only complete matches, only
 * types or only properties are wanted. Symbols then arrive through doAdd or execute, are filtered,
 * classified as complete or partial matches, turned into prioritized lookup elements and merged
 * per name in addResult. getResults, getCurrentResults and getFinalResults finish the map by
 * adding neighbour references and turning equal-rank ties into single several-definitions entries,
 * so they belong after all symbols have been fed in.
 */
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionUtil;
import com.intellij.codeInsight.completion.PrefixMatcher;
import com.intellij.codeInsight.completion.PrioritizedLookupElement;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.codeInsight.lookup.LookupItem;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.completion.JSCompletionUtil;
import com.intellij.lang.javascript.completion.JSInsertHandler;
import com.intellij.lang.javascript.completion.JSLookupPriority;
import com.intellij.lang.javascript.completion.JSLookupUtilImpl;
import com.intellij.lang.javascript.dialects.JSDialectSpecificHandlersFactory;
import com.intellij.lang.javascript.frameworks.commonjs.CommonJSUtil;
import com.intellij.lang.javascript.index.JSSymbolUtil;
import com.intellij.lang.javascript.index.JSTypeEvaluateManager;
import com.intellij.lang.javascript.psi.JSArgumentList;
import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExecutionScope;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSImplicitElementProvider;
import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.JSNamespace;
import com.intellij.lang.javascript.psi.JSNamespaceImpl;
import com.intellij.lang.javascript.psi.JSNewExpression;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.JSParameterItem;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.JSQualifiedNameImpl;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSRecursiveElementVisitor;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSSymbolNamespace;
import com.intellij.lang.javascript.psi.JSSymbolNamespaceImpl;
import com.intellij.lang.javascript.psi.JSThisExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSPackage;
import com.intellij.lang.javascript.psi.ecmal4.JSSuperExpression;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.jsdoc.JSDocComment;
import com.intellij.lang.javascript.psi.jsdoc.JSDocTagValue;
import com.intellij.lang.javascript.psi.stubs.JSElementIndexingData;
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement;
import com.intellij.lang.javascript.psi.stubs.impl.JSImplicitElementImpl;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSMixinTypeImpl;
import com.intellij.lang.javascript.psi.types.JSNamedType;
import com.intellij.lang.javascript.psi.types.JSTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeSubstitutor;
import com.intellij.lang.javascript.psi.types.primitives.JSObjectType;
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil;
import com.intellij.lang.javascript.refactoring.BasicJavascriptNamesValidator;
import com.intellij.lang.javascript.refactoring.JSVisibilityUtil;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveState;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.SmartList;
import com.intellij.util.containers.MultiMap;

import gnu.trove.THashMap;
import gnu.trove.THashSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One instance serves one completion request: the result map, the populated names and the
 * neighbour references accumulate across calls and are never cleared as a whole in this class.
 */
public class VariantsProcessor extends BaseJSSymbolProcessor implements JSCompletionProcessor {

  /**
   * Maps a lookup string to its candidate elements. addResult normally keeps one winner per name;
   * extra values appear only for elements that are neither LookupItem nor
   * PrioritizedLookupElement, and for complete-match overloads when the typescript flag is set.
   */
  private final MultiMap<String, LookupElement> myResults = MultiMap.create();
  /**
   * Qualified names of other references found in the enclosing scope by
   * collectReferencesUsedInCurrentScope; addNeighbourReferences uses them to raise or add
   * variants.
   */
  private final Set<JSQualifiedName> myNeighbourReferences = new THashSet<>();
  /**
   * Lookup strings already pushed to a CompletionResultSet; populateCompletionList uses it to drop
   * duplicates, and doAdd skips symbols whose name is in it.
   */
  private final Set<String> myPopulatedResultsNames = new THashSet<>();
  /**
   * True when the type info has an explicit namespace; it feeds into the priority of partial
   * matches.
   */
  private final boolean hasSomeSmartnessAvailable;
  /**
   * Set when completing an object-literal property that calculateContextNames did not flag as a
   * call argument; doAdd then keeps only property-like elements.
   */
  private final boolean myProcessOnlyProperties;
  /**
   * Set only in calculateContextNames, when the context property belongs to an object literal
   * passed to a call; it makes addNamespace register options namespaces and turns off the
   * properties-only and base-object steps.
   */
  private boolean weAreInConstructorParameters;
  /**
   * True only when the unqualified reference passes isExprInTypeContext; in ECMAScript 4 type-only
   * mode doAdd then rejects plain functions and variables as well.
   */
  private boolean myStrictTypeContext;
  private final PrefixMatcher myPrefixMatcher = null;
  /**
   * Name of the parameter that receives the reference being completed when it is a call argument;
   * a complete match with this name gets a boosted same-type priority.
   */
  private String myReferencedParameterName;
  /**
   * Set by CompletionTypeProcessor when isStrictTypingPossible holds for a qualifier type; the
   * constructor then forces complete-only matching.
   */
  private boolean myStrictlyTyped;
  /**
   * Context element mapped back to the original file by CompletionUtil, so doAdd can skip the very
   * symbol being typed.
   */
  private final PsiElement myOriginalElement;

  /**
   * Same as the full constructor with onlyTypeBased false.
   */
  public VariantsProcessor(String[] nameIds, PsiFile targetFile, PsiElement context, MatchMode _matchMode) {
    this(nameIds, targetFile, context, _matchMode, false);
  }

  /**
   * onlyTypeBased forces complete-only matching from the start. Order matters here: type info is
   * filled first, then context names are added if still useful, and only then are the flags
   * derived from it (properties-only, base Object type, smartness) fixed.
   */
  public VariantsProcessor(String[] nameIds, PsiFile targetFile, PsiElement context, MatchMode _matchMode, boolean onlyTypeBased) {
    super(targetFile.getOriginalFile(), context, nameIds, _matchMode);
    // From here on nameIds holds the context names computed by the superclass constructor, not the
    // caller's array.
    nameIds = myContextNames;

    boolean processOnlyTypes = false;

    // Stays null when the target file is already the original; otherwise it is the original's
    // virtual file, which doAdd compares with myTargetVirtualFile to decide same-file visibility.
    myCurrentFile = (targetFile.getOriginalFile() == targetFile) ? null : targetFile.getOriginalFile().getVirtualFile();

    boolean allTypesResolved = false;
    boolean doAddContextIds = true;
    // Enclosing class, if any; used for this/super qualifiers and for the package scope in type
    // contexts.
    JSClass jsClass = PsiTreeUtil.getParentOfType(context, JSClass.class);
    if (onlyTypeBased) myAddOnlyCompleteMatchesSet = myAddOnlyCompleteMatches = true;
    myReferencedParameterName = null;

    if (context instanceof JSReferenceExpression) {
      final JSReferenceExpression refExpr = (JSReferenceExpression)context;
      PsiElement parent = refExpr.getParent();
      // For a call argument, remember which parameter it fills: for f(x) with function f(name),
      // completing x records name.
      if (parent instanceof JSArgumentList) {
        JSParameterItem parameter = JSResolveUtil.findParameterForUsedArgument(
          refExpr,
          (JSArgumentList)parent
        );
        if (parameter != null) myReferencedParameterName = parameter.getName();
      }

      JSExpression qualifier = refExpr.getQualifier();

      if (qualifier != null) {
        // A this or super qualifier inside a class means members are known exactly, so only
        // complete matches are kept unless the class is dynamic, and the enclosing context names
        // are not added later.
        if(qualifier instanceof JSThisExpression || qualifier instanceof JSSuperExpression) {
          if (jsClass != null) {
            myAddOnlyCompleteMatchesSet = myAddOnlyCompleteMatches = true;
            updateCanUseOnlyCompleteMatches(jsClass);

            doAddContextIds = false;
          }
          else if ( JSResolveUtil.getTypeFromTagNameInMxml(myTargetFile.getContext()) != null ) {
              myAddOnlyCompleteMatchesSet = myAddOnlyCompleteMatches = true;
          }
        }

        // Evaluates every type of the qualifier. The processor fills the type info, may set
        // myStrictlyTyped and complete-only mode, and records an unresolved new-expression source
        // that makes allTypesResolved false.
        final CompletionTypeProcessor processor = new CompletionTypeProcessor();
        JSTypeEvaluator.evaluateTypes(getOriginalQualifier(qualifier), myTargetFile, processor);
        allTypesResolved = processor.getAllTypesResolved();

        // For a call qualifier such as a().b the context names are not added later.
        if (refExpr.getQualifier() instanceof JSCallExpression) {
          doAddContextIds = false;
        }

        // myStrictlyTyped is set during the evaluation above, so this check must follow
        // evaluateTypes.
        if (myStrictlyTyped) {
          myAddOnlyCompleteMatchesSet = myAddOnlyCompleteMatches = true;
        }
      }
      else {
        // strictTypeContext keeps only the first test's result: the ECMAScript 4 test runs only
        // when that result is false, and a true result from it leaves strictTypeContext false.
        // Either way only complete type matches are wanted, and allTypesResolved is set so that
        // context names are added only when the type info allows any properties.
        boolean strictTypeContext;
        if ((strictTypeContext = JSResolveUtil.isExprInTypeContext(refExpr))
            || (ecmal4 && JSResolveUtil.isInPlaceWhereTypeCanBeDuringCompletion(refExpr))) {
          myAddOnlyCompleteMatchesSet = myAddOnlyCompleteMatches = true;
          processOnlyTypes = true;
          myStrictTypeContext = strictTypeContext;
          allTypesResolved = true;

          addPackageScope(jsClass, refExpr);
        }
      }
    }
    else if (context instanceof JSProperty) {
      // A property context must sit directly inside an object literal; the cast throws otherwise.
      final JSObjectLiteralExpression objLiteral = (JSObjectLiteralExpression)context.getParent();
      JSType expectedType = JSDialectSpecificHandlersFactory.findExpectedType(objLiteral);

      // An explicitly declared JS type may be a typedef name; it is replaced by its expansion when
      // one exists.
      if (expectedType instanceof JSTypeImpl && expectedType.getSource().getLanguage() == JSTypeSource.SourceLanguage.JS &&
          expectedType.getSource().isExplicitlyDeclared()) {

        JSType value = JSTypeEvaluateManager.expandTypedefs(expectedType.getSource().getScope(), expectedType.getResolvedTypeText());
        if (value != null) expectedType = value;
      }

      // A record-shaped expected type lists the allowed properties, so only complete matches are
      // kept and getFinalResults later turns its members into variants; failing that, a named type
      // is added as a namespace.
      final JSRecordType recordType = JSVariantRecordTypeConverter.getTypeAsRecord(expectedType, context);
      if (recordType != null) {
        myTypeInfo.addRecordType(recordType);
        myAddOnlyCompleteMatchesSet = myAddOnlyCompleteMatches = true;
      } else if (expectedType instanceof JSNamedType) {
        final String qName = JSTypeUtils.getQualifiedNameMatchingType(expectedType, true);
        if (qName != null) {
          final JSNamespaceImpl namespace = new JSNamespaceImpl(
            JSQualifiedNameImpl.fromQualifiedName(qName),
            ((JSNamedType)expectedType).isStaticOrInstance(),
             expectedType.getSource().isExplicitlyDeclared()
          );
          myTypeInfo.addType(namespace,true);
        }
      }
    } else if (context instanceof JSDocTagValue) {
      // Doc tag values expect type names.
      processOnlyTypes = true;
    } 

    // Context names are added only when some exist, the qualifier was not fully resolved or allows
    // any property, and no earlier branch turned them off. For nameIds {"a", "b"} the joined name
    // a.b is indexed and its supertypes are added.
    if (nameIds != null && nameIds.length > 0 && (!allTypesResolved || myTypeInfo.typeAllowAnyProperties()) && doAddContextIds) {
      final String join = StringUtil.join(nameIds, ".");
      buildIndexListFromQNameAndCorrectQName(join);
      addSupers(join, JSContext.UNKNOWN);
    }

    myProcessOnlyTypes = processOnlyTypes;

    // Properties-only mode applies to object-literal properties unless calculateContextNames
    // flagged the literal as a call argument.
    myProcessOnlyProperties = context instanceof JSProperty && !weAreInConstructorParameters;

    // Members of the base Object type are added as a fallback only when a type was processed and
    // the completion is not limited to option or literal properties.
    if (myTypeInfo.typeWasProcessed() && !weAreInConstructorParameters && !myProcessOnlyProperties) {
      myTypeInfo.addBaseObjectType();
    }

    hasSomeSmartnessAvailable = myTypeInfo.hasExplicitNamespace();
    myOriginalElement = CompletionUtil.getOriginalElement(context);

    initCheckFileLevelAccess();
  }

  @Override
  protected String addNamespace(@NotNull JSNamespace namespace, boolean isTopClassInHierarchy, PsiFile jsModule) {
    // For a call-argument object literal, the namespace is also registered with an options
    // component added. When the literal fills a named parameter, it is registered once more with
    // that parameter name added. The returned type string comes from the options namespace.
    if (weAreInConstructorParameters) {
      JSQualifiedName qualifiedName = namespace.getQualifiedName();
      qualifiedName = JSQualifiedNameImpl.create("options", qualifiedName);
      namespace = new JSNamespaceImpl(qualifiedName, namespace.getJSContext(), namespace.isExplicitlyDeclared());

      // myContext is the property; its parent is the literal, and the grandparent is the argument
      // list when the literal is passed to a call.
      PsiElement parent = myContext.getParent();

      if (parent instanceof JSExpression) {
        PsiElement grandParent = parent.getParent();
        if (grandParent instanceof JSArgumentList) {
          JSParameterItem matchedParameter = JSResolveUtil.findParameterForUsedArgument(
            (JSExpression)parent, (JSArgumentList)grandParent
          );

          if (matchedParameter != null && matchedParameter.getName() != null) {
            qualifiedName = JSQualifiedNameImpl.create(matchedParameter.getName(), qualifiedName);
            JSNamespaceImpl paramNs =
              new JSNamespaceImpl(qualifiedName, namespace.getJSContext(), namespace.isExplicitlyDeclared());

            // The parameter-named namespace is registered first, and its return value is
            // discarded.
            super.addNamespace(paramNs, isTopClassInHierarchy, jsModule);
          }
        }
      }
    }

    return super.addNamespace(namespace, isTopClassInHierarchy, jsModule);
  }

  /**
   * A dynamic class accepts members not declared in it, so partial matches are allowed again.
   */
  private void updateCanUseOnlyCompleteMatches(final JSClass jsClass) {
    final JSAttributeList attributeList = jsClass != null? jsClass.getAttributeList() : null;
    if (attributeList != null &&
        attributeList.hasModifier(JSAttributeList.ModifierType.DYNAMIC)) {
      myAddOnlyCompleteMatches = false;
    }
  }

  /**
   * Pushes elements to the result set, letting only the first element per lookup string through
   * unless keepOverloads is set. The name is recorded even for overloads, and doAdd consults the
   * same set, so later symbols with a populated name are no longer collected. A null collection
   * adds nothing.
   */
  public void populateCompletionList(final Collection<? extends LookupElement> resultsAsObjects,
                                     boolean keepOverloads,
                                     @NotNull final CompletionResultSet resultSet) {
    if (resultsAsObjects == null) return;

    for (LookupElement o : resultsAsObjects) {
      if (!myPopulatedResultsNames.add(o.getLookupString()) && !keepOverloads) {
        continue;
      }

      resultSet.addElement(o);
    }
  }

  /**
   * Gathers the accurate qualified names of references in the reference's enclosing execution
   * scope whose qualified-ness matches the flag, excluding the reference itself. The scope must
   * exist; the assertion message names the file.
   */
  public void collectReferencesUsedInCurrentScope(final PsiElement reference, final boolean qualified) {
    final JSExecutionScope scope = PsiTreeUtil.getParentOfType(reference, JSExecutionScope.class);

	  assert scope != null : reference.getContainingFile().getName();
    JSRecursiveElementVisitor elementVisitor = new JSRecursiveElementVisitor() {
      public void visitJSReferenceExpression(JSReferenceExpression node) {
        if (node != reference && (node.getQualifier() != null)==qualified) {
          JSQualifiedName name = JSSymbolUtil.getAccurateReferenceName(node);
          if (name != null) {
            myNeighbourReferences.add(name);
          }
        }
        super.visitJSReferenceExpression(node);
      }

      // These empty overrides keep the walk out of nested function declarations and expressions,
      // so their references are not collected.
      public void visitJSFunctionDeclaration(JSFunction node) {
      }

      public void visitJSFunctionExpression(JSFunctionExpression node) {
      }
    };
    // visitElement is called directly on the scope, so the scope's own children are walked even
    // when the scope is itself a function.
    elementVisitor.visitElement(scope);
  }

  /**
   * Receives each evaluated type of a qualifier and feeds it into the processor's type info. It
   * also tracks whether some source was a new expression, which counts as not fully resolved.
   */
  private class CompletionTypeProcessor extends TypeProcessorBase {
    private PsiElement myUnknownElement;

    @Override
    public void process(@NotNull final JSType type,
                        @NotNull final JSEvaluateContext context,
                        final PsiElement source) {
      // Each type is handled once per evaluation, keyed by its serialized text.
      if (context.ensureProcessed(type.getTypeText(JSType.TypeTextFormat.SERIALIZED))) return;
      // Stops here when the expanded-type handling returns false.
      if (!JSTypeUtils.processExpandedType(this, type, context, source)) return;

      final JSTypeSource typeSource = type.getSource();
      // Record types add no namespace; they only mark the type as processed, and an explicit
      // declaration limits results to complete matches.
      if (type instanceof JSRecordType) {
        if (typeSource.isExplicitlyDeclared()) {
          setAddOnlyCompleteMatches(true);
        }
        myTypeInfo.setTypeWasProcessed();
        return;
      }
      // A mixin is handled as its base type plus the mixed-in type's name and supertypes.
      if (type instanceof JSMixinTypeImpl) {
        process(((JSMixinTypeImpl)type).getBaseType(), context, source);
        final String mixedType = JSTypeUtils.getQualifiedNameMatchingType(((JSMixinTypeImpl)type).getMixedType(), true);
        if (mixedType != null) {
          buildIndexListFromQNameAndCorrectQName(mixedType, false, JSContext.UNKNOWN);
          addSupers(mixedType, JSContext.UNKNOWN);
        }
        return;
      }

      final JSNamespace namespace = JSTypeUtils.getNamespaceMatchingType(type, true, true);

      if (namespace != null && namespace.getQualifiedName() != null) {
        final String typeString = addNamespace(namespace, true, context.getJSModule());
        // A Window type means global symbols apply, so a non-global hint is relaxed to unknown;
        // the comparison ignores case.
        if (("Window".equalsIgnoreCase(typeString)) && myGlobalStatusHint == GlobalStatusHint.NONGLOBAL) {
          myGlobalStatusHint = GlobalStatusHint.UNKNOWN;
        }
        addSupers(namespace);

        // Types that inherit from Function also expose Function instance members.
        if (type instanceof JSTypeImpl && ((JSTypeImpl)type).inheritsFunction()) {
          addNamespace("Function", false, JSContext.INSTANCE, typeSource.isExplicitlyDeclared());
        }

        if (VariantsProcessor.this.isStrictTypingPossible(source, type)) {
          myStrictlyTyped = true;
        }

        // A qualifier that is the callee of new, or an assignment chain ending in new such as a =
        // b = new X(), records its parent as unknown, which makes getAllTypesResolved false.
        if ((source instanceof JSReferenceExpression && source.getParent() instanceof JSNewExpression) ||
            (source instanceof JSAssignmentExpression && isAssignmentChainOfNewExpression(((JSAssignmentExpression)source)))) {
          setUnknownElement(source.getParent());
        }
      }
    }

    /**
     * Follows right operands down nested assignments until it reaches a new expression (true) or
     * any other operand (false).
     */
    private boolean isAssignmentChainOfNewExpression(JSAssignmentExpression assignment) {
      final JSExpression rOperand = assignment.getROperand();
      if (rOperand instanceof JSNewExpression) {
        return true;
      }
      if (rOperand instanceof JSAssignmentExpression) {
        return isAssignmentChainOfNewExpression(((JSAssignmentExpression)rOperand));
      }
      return false;
    }

    @Override
    public PsiElement getTarget() {
      return null;
    }

    @Override
    public void setUnknownElement(@NotNull final PsiElement element) {
      myUnknownElement = element;
    }

    /**
     * After the base handling, resolving to a module file without re-exported modules limits
     * results to complete matches.
     */
    @Override
    public void processResolvedElement(@NotNull final PsiElement element, @NotNull JSEvaluationResultContext evaluateContext) {
      super.processResolvedElement(element, evaluateContext);
      if (element instanceof  PsiFile && !CommonJSUtil.hasReexportedModules((PsiFile)element)) {
        setAddOnlyCompleteMatches(true);
      }
    }

    /**
     * True unless setUnknownElement was called during evaluation.
     */
    private boolean getAllTypesResolved() {
      return myUnknownElement == null;
    }
  }

  /**
   * Explicitly declared types are checked with the explicit-type marker as source instead of the
   * real source element.
   */
  @Override
  protected boolean isStrictTypingPossible(PsiElement source, JSType type) {
    if (type.getSource().isExplicitlyDeclared()) {
      source = JSTypeEvaluator.EXPLICIT_TYPE_MARKER_ELEMENT;
    }
    return super.isStrictTypingPossible(source, type);
  }

  /**
   * Wraps the type name in an explicitly declared namespace with the given static or instance
   * context.
   */
  private void addSupers(@NotNull String type, JSContext staticOrInstance) {
    addSupers(new JSNamespaceImpl(
      JSQualifiedNameImpl.fromQualifiedName(type), staticOrInstance, true)
    );
  }

  /**
   * Walks the namespace's type hierarchy, collects the parent types found and adds each one as a
   * namespace. When the namespace carries generic arguments, each parent gets a substitutor mapped
   * up to it.
   */
  private void addSupers(@NotNull final JSNamespace namespace) {
    final JSQualifiedName qualifiedName = namespace.getQualifiedName();

    if (qualifiedName == null) return;

    String type = qualifiedName.getQualifiedName();
    final JSContext jsContext = namespace.getJSContext();
    // myIteratedTypeName is set to the walked type for doIterateHierarchy and restored afterwards,
    // so the caller's value is kept.
    final String iteratedType = myIteratedTypeName;

    // A static context walks the static variant of the type name, built with the static suffix.
    if (jsContext == JSContext.STATIC) type = JSNamedType.appendStaticSuffix(type);
    myIteratedTypeName = type;

    final List<JSNamespace> parentClasses = new SmartList<>();
    final HierarchyProcessor superClassProcessor = new HierarchyProcessor() {
      @Override
      public boolean processNamespace(final String type, VirtualFile file) {
        // Named parents are parsed into types. The plain object type is skipped, and each kept
        // parent takes the static or instance context of its named type.
        final JSType baseType = JSTypeUtils.createType(type, JSTypeSource.EMPTY);

        if (!(baseType instanceof JSObjectType) && baseType != null) {
          String qName = JSTypeUtils.getQualifiedNameMatchingType(baseType, false);

          if (qName != null) {
            JSContext jsContext = baseType instanceof JSNamedType ? ((JSNamedType)baseType).isStaticOrInstance() : JSContext.UNKNOWN;
            JSNamespaceImpl namespace = new JSNamespaceImpl(JSQualifiedNameImpl.fromQualifiedName(qName), jsContext, true);
            parentClasses.add(namespace);
          }
          return true;
        }
        return true;
      }

      @Override
      public boolean processClass(final JSClass clazz) {
        String qname = clazz.getQualifiedName();

        // Object is left out of the parents.
        if ("Object".equals(qname)) return true;
        if (qname != null) {
          // Class parents reuse the context of the namespace being walked.
          JSNamespaceImpl namespace = new JSNamespaceImpl(JSQualifiedNameImpl.fromQualifiedName(qname), jsContext, true);
          parentClasses.add(namespace);
        }
        return true;
      }

      // Object literals in the hierarchy add nothing.
      @Override
      public boolean processObjectLiteral(final JSObjectLiteralExpression objectLiteral) {
        return true;
      }
    };
    doIterateHierarchy(type, superClassProcessor);
    myIteratedTypeName = iteratedType;

    // Parents are added only after the walk has ended and myIteratedTypeName is restored.
    for (JSNamespace parentClass : parentClasses) {
      addNamespace(parentClass, false);
    }

    final JSTypeSubstitutor genericArguments = namespace.getUserData(JSNamespace.GENERIC_ARGUMENTS_KEY);

    // Generic arguments of the subtype are carried to each parent through
    // applyTypeSubstitutorUpToParentClass and stored on the parent namespace.
    if (genericArguments != null && !genericArguments.isEmpty()) {
      for (JSNamespace parentClass : parentClasses) {
        final JSQualifiedName parentClassQName = parentClass.getQualifiedName();
        assert parentClassQName != null;

        final JSTypeSubstitutor parentClassTypeSubstitutor = JSGenericTypesEvaluator.applyTypeSubstitutorUpToParentClass(
                qualifiedName.getQualifiedName(),
                parentClassQName.getQualifiedName(),
                myContext,
                genericArguments
        );

        parentClass.putUserData(JSNamespace.GENERIC_ARGUMENTS_KEY, parentClassTypeSubstitutor);
      }
    }
  }

  /**
   * User-data keys on the several-definitions placeholder built in addResult: whether all merged
   * elements are functions, whether they all take no parameters, whether any was bold, and the
   * shared priority and proximity. CONTEXT_MATCHES marks elements from COMPLETE_WITH_CONTEXT
   * matches.
   */
  private static final Key<Boolean> ALL_ELEMENTS_ARE_FUNCTIONS = Key.create("js.all.elements.are.functions");
  private static final Key<Boolean> ALL_FUNCTIONS_HAS_NO_PARAMETERS = Key.create("js.all.functions.has.no.parameters");
  private static final Key<Boolean> HAS_BOLD_ELEMENT = Key.create("js.has.bold.element");
  private static final Key<Integer> PRIORITY = Key.create("js.several.definitions.element.priority");
  private static final Key<Integer> PROXIMITY = Key.create("js.several.definitions.element.proximity");
  private static final Key<Boolean> CONTEXT_MATCHES = Key.create("js.lookup.element.context.matches");

  /**
   * Handles each collected neighbour reference whose parent namespace matches the type info
   * statically. Existing variants with the same name are raised to neighbour priority, and missing
   * names are added as plain variants unless onlyApplyPriority is set.
   */
  public void addNeighbourReferences(boolean onlyApplyPriority) {
    for (JSQualifiedName neighbourReference : myNeighbourReferences) {
      if (!myTypeInfo.hasMatchedNamespace(neighbourReference.getParent(), JSContext.STATIC)) continue;

      final String name = neighbourReference.getName();
      Collection<LookupElement> elements = myResults.get(name);

      if (!elements.isEmpty()) {
        for (LookupElement element : elements) {
          if (element instanceof LookupItem) {
            // Only LookupItems are raised. One is raised when the neighbour priority is higher, or
            // equal with a higher neighbour proximity, e.g. equal priorities with item proximity 1
            // against neighbour proximity 2. An item without explicit proximity is raised only on
            // strictly higher priority.
            int neighborPriority = JSLookupPriority.NEIGHBOUR_REFERENCES_PRIORITY.getPriorityValue();
            final double itemPriority = ((LookupItem)element).getPriority();
            int neighborProximity = JSLookupPriority.NEIGHBOUR_REFERENCES_PRIORITY.getProximityValue();
            final Integer itemProximity = element.getUserData(JSLookupPriority.EXPLICIT_PROXIMITY_KEY);

            if (neighborPriority > itemPriority ||
                (neighborPriority == itemPriority && itemProximity != null && neighborProximity>itemProximity)) {
              JSCompletionUtil.setJSLookupPriority((LookupItem)element, JSLookupPriority.NEIGHBOUR_REFERENCES_PRIORITY);
            }
          }
        }
      }
      else {
        // getCurrentResults passes true, so intermediate results never gain names that no symbol
        // produced.
        if (!onlyApplyPriority) {
          LookupElement element = LookupElementBuilder.create(name);
          element = JSCompletionUtil.withJSLookupPriority(element, JSLookupPriority.NEIGHBOUR_REFERENCES_PRIORITY);
          myResults.putValue(name, element);
        }
      }
    }
  }

  /**
   * Turns each several-definitions placeholder (the first element of an entry, when it is a
   * builder with PRIORITY and PROXIMITY set) into the final prioritized element. It becomes bold
   * when any merged element was, and gets a () tail and forced function completion when all merged
   * elements were functions. The wrapped result is no longer a LookupElementBuilder, so repeated
   * calls leave it alone.
   */
  private void buildSeveralDefinitionsElements() {
    for (Map.Entry<String, Collection<LookupElement>> entry : myResults.entrySet()) {
      Collection<LookupElement> value = entry.getValue();
      LookupElement element = value.isEmpty() ? null : value.iterator().next();

      if (element instanceof LookupElementBuilder) {
        Integer priority = element.getUserData(PRIORITY);
        Integer proximity = element.getUserData(PROXIMITY);

        if (priority!=null && proximity!=null) {
          LookupElementBuilder lookupItem = (LookupElementBuilder)element;
          final Boolean data = element.getUserData(HAS_BOLD_ELEMENT);

          if (data!=null && data) {
            lookupItem = lookupItem.withBoldness(true);
          }

          final Boolean function = element.getUserData(ALL_ELEMENTS_ARE_FUNCTIONS);
          if (Boolean.TRUE.equals(function)) {
            lookupItem = lookupItem.withInsertHandler(JSInsertHandler.DEFAULT).withTailText("()");
            // EMPTY_PARAMETERS is used only when every merged function took no parameters.
            final JSInsertHandler.ForcedCompleteFunctionType completeFunctionType =
              Boolean.TRUE.equals(element.getUserData(ALL_FUNCTIONS_HAS_NO_PARAMETERS)) ?
              JSInsertHandler.ForcedCompleteFunctionType.EMPTY_PARAMETERS :
              JSInsertHandler.ForcedCompleteFunctionType.WITH_PARAMETERS;

            lookupItem.putUserData(JSInsertHandler.FORCED_COMPLETE_FUNCTION, completeFunctionType);
          }

          LookupElement lookupElement = PrioritizedLookupElement.withPriority(lookupItem, priority);
          lookupElement = PrioritizedLookupElement.withExplicitProximity(lookupElement, proximity);

          // The entry is replaced by a single-element collection, dropping any other stored values
          // for the name.
          entry.setValue(Collections.singleton(lookupElement));
        }
      }
    }
  }

  /**
   * Keeps the best element per name, comparing priority first and explicit proximity second; a new
   * element that is neither LookupItem nor PrioritizedLookupElement is simply appended. Only the
   * first stored element takes part in the comparison. On a full tie the stored element becomes,
   * or updates, a several-definitions placeholder.
   */
  private void addResult(@NotNull final String name, final LookupElement element) {
    final Collection<LookupElement> elements = myResults.get(name);
    final LookupElement firstStoredElement = elements.isEmpty() ? null : elements.iterator().next();

    if (firstStoredElement == null) {
      myResults.putValue(name, element);
    } else if (!(element instanceof LookupItem) && !(element instanceof PrioritizedLookupElement)) {
      myResults.putValue(name,element);
    } else {
      final boolean keepCompleteMatchedOverloads = typescript;
      double itemPriority = element instanceof LookupItem
                                  ? ((LookupItem)element).getPriority()
                                  : ((PrioritizedLookupElement)element).getPriority();
      // Proximity comes from the prioritized wrapper, or else from the explicit proximity user
      // data, defaulting to 0.
      final int itemProximity = element instanceof PrioritizedLookupElement
                                ? ((PrioritizedLookupElement)element).getExplicitProximity()
                                : ObjectUtils.chooseNotNull(element.getUserData(JSLookupPriority.EXPLICIT_PROXIMITY_KEY), 0);


      // With the typescript flag set, complete matches are kept beside earlier ones instead of
      // competing with them.
      if (keepCompleteMatchedOverloads && wasCompleteMatch(itemPriority)) {
        myResults.putValue(name,element);
        return;
      }
      PsiElement lookupItemElement = element.getPsiElement();
      PsiElement storedLookupItemElement = firstStoredElement.getPsiElement();


      double storedItemPriority;
      int storedItemProximity;
      if (firstStoredElement instanceof LookupItem) {
        storedItemPriority = ((LookupItem)firstStoredElement).getPriority();
        storedItemProximity = ObjectUtils.chooseNotNull(
          firstStoredElement.getUserData(JSLookupPriority.EXPLICIT_PROXIMITY_KEY), 0);
      }
      else if (firstStoredElement instanceof PrioritizedLookupElement) {
        storedItemPriority = ((PrioritizedLookupElement)firstStoredElement).getPriority();
        storedItemProximity = ((PrioritizedLookupElement)firstStoredElement).getExplicitProximity();
      }
      else {
        // Otherwise the stored element is treated as a placeholder whose rank lives in PRIORITY
        // and PROXIMITY, each defaulting to 0.
        final Integer data = firstStoredElement.getUserData(PRIORITY);
        storedItemPriority = data != null ? data : 0;
        final Integer proximity = firstStoredElement.getUserData(PROXIMITY);
        storedItemProximity = proximity != null ? proximity : 0;
      }

      // On a tie, a property whose value is a function beats one that is not, and then a context
      // match beats no context match; each rule lowers the loser's priority by 1. Example: both at
      // 10 with proximity 0, the new element a function-valued property and the stored one not:
      // stored drops to 9, so the new element replaces it below. If the two rules favour different
      // sides, both drop to 9 and the tie stands.
      if (itemPriority == storedItemPriority && itemProximity == storedItemProximity) {
        boolean currentIsProperty =
          lookupItemElement instanceof JSProperty && ((JSProperty)lookupItemElement).tryGetFunctionInitializer() != null;
        boolean storedIsProperty =
          storedLookupItemElement instanceof JSProperty && ((JSProperty)storedLookupItemElement).tryGetFunctionInitializer() != null;

        if (currentIsProperty && !storedIsProperty) {
          storedItemPriority-=1;
        } else if (!currentIsProperty && storedIsProperty) {
          itemPriority-=1;
        }

        boolean currentContextMatches = Boolean.TRUE.equals(element.getUserData(CONTEXT_MATCHES));
        boolean storedContextMatches = Boolean.TRUE.equals(firstStoredElement.getUserData(CONTEXT_MATCHES));

        if (currentContextMatches && !storedContextMatches) {
          storedItemPriority-=1;
        } else if (!currentContextMatches && storedContextMatches) {
          itemPriority-=1;
        }
      }

      // If still tied, a stored LookupItem is replaced by a name-only placeholder labelled as
      // several definitions, recording rank, boldness and whether both are functions. A stored
      // element without a psi element, such as that placeholder, only updates its flags. Any other
      // stored element is kept and the new one is dropped.
      if (itemPriority == storedItemPriority && itemProximity == storedItemProximity) {
        final boolean itemIsBold = element instanceof LookupItem && ((LookupItem)element).isBold();

        if (firstStoredElement instanceof LookupItem) {
          final LookupElementBuilder mergedElement = LookupElementBuilder.create(name).withTypeText(
                                                                            JSBundle.message("javascript.completion.several.definitions"), true);
          // Priority is stored as an int, so any fraction is dropped.
          mergedElement.putUserData(PRIORITY, (int)itemPriority);
          mergedElement.putUserData(PROXIMITY, itemProximity);
          mergedElement.putUserData(HAS_BOLD_ELEMENT, itemIsBold || (((LookupItem)firstStoredElement).isBold()));

          final JSFunction firstPossibleFunction = JSPsiImplUtils.getPossibleFunction(lookupItemElement);
          final JSFunction secondPossibleFunction = JSPsiImplUtils.getPossibleFunction(storedLookupItemElement);
          final boolean bothAreFunctions = firstPossibleFunction != null && secondPossibleFunction != null;

          mergedElement.putUserData(ALL_ELEMENTS_ARE_FUNCTIONS, bothAreFunctions);

          if (bothAreFunctions) {
            mergedElement.putUserData(
              ALL_FUNCTIONS_HAS_NO_PARAMETERS,
              firstPossibleFunction.getParameters().length == 0 && secondPossibleFunction.getParameters().length == 0
            );
          }

          myResults.remove(name);
          myResults.putValue(name, mergedElement);
        } else if (storedLookupItemElement == null) {
          // The placeholder stays marked as all-functions only while every merged element is a
          // function, and as parameterless only while none of them has parameters.
          if (firstStoredElement.getUserData(ALL_ELEMENTS_ARE_FUNCTIONS) == Boolean.TRUE) {
            final JSFunction possibleFunction = JSPsiImplUtils.getPossibleFunction(lookupItemElement);
            if (possibleFunction == null) {
              firstStoredElement.putUserData(ALL_ELEMENTS_ARE_FUNCTIONS, Boolean.FALSE);
            } else if (possibleFunction.getParameters().length > 0) {
              firstStoredElement.putUserData(ALL_FUNCTIONS_HAS_NO_PARAMETERS, Boolean.FALSE);
            }
          }
          if (firstStoredElement.getUserData(HAS_BOLD_ELEMENT)!= Boolean.TRUE && itemIsBold) {
            firstStoredElement.putUserData(HAS_BOLD_ELEMENT, Boolean.TRUE);
          }
        }
      }
      else if (itemPriority > storedItemPriority ||
               (itemPriority == storedItemPriority && itemProximity>storedItemProximity)) {
        myResults.remove(name);
        myResults.putValue(name,element);
      }
    }
  }

  /**
   * Priorities above MAX_PRIORITY count as complete matches.
   */
  static boolean wasCompleteMatch(final double priority) {
    return priority > JSLookupPriority.MAX_PRIORITY.getPriorityValue();
  }

  /**
   * Finishes the map with neighbour references added in full, then returns every value except
   * those whose lookup string equals qualifiedNameToSkip; null skips nothing.
   */
  public List<LookupElement> getResults(String qualifiedNameToSkip) {
    addNeighbourReferences(false);
    buildSeveralDefinitionsElements();
    List<LookupElement> results = new ArrayList<>(myResults.size());
    for (LookupElement o : myResults.values()) {
      addVariant(qualifiedNameToSkip, results, o);
    }
    return results;
  }

  private static void addVariant(String qualifiedNameToSkip, List<LookupElement> results, LookupElement o) {
    if (qualifiedNameToSkip == null || !qualifiedNameToSkip.equals(o.getLookupString())) {
      results.add(o);
    }
  }

  /**
   * Intermediate snapshot: neighbour references only adjust priorities here, while placeholders
   * are still finalized.
   */
  @NotNull
  public Collection<? extends LookupElement> getCurrentResults() {
    addNeighbourReferences(true);
    buildSeveralDefinitionsElements();
    return myResults.values();
  }

  /**
   * Record-type members go through addResult before the neighbour and several-definitions steps,
   * so they compete with the other variants for their names.
   */
  public Collection<? extends LookupElement> getFinalResults() {
    final List<LookupElement> recordTypesElements = createElementsFromRecordTypes();
    for(LookupElement recordTypesElement:recordTypesElements) {
      addResult(recordTypesElement.getLookupString(), recordTypesElement);
    }
    addNeighbourReferences(false);
    buildSeveralDefinitionsElements();
    return myResults.values();
  }

  /**
   * Builds a bold MAX_PRIORITY variant for each property member of the collected record types.
   * When the record's source element provides implicit elements whose namespace parent is named
   * options, a member with the same name points at that implicit element; otherwise it points at
   * the source element, or at just the name when there is none. Returns an empty list when no
   * record types were collected.
   */
  @NotNull
  private List<LookupElement> createElementsFromRecordTypes() {
    if (myTypeInfo.myRecordTypes == null) return Collections.emptyList();

    final List<LookupElement> result = new SmartList<>();

    for (JSRecordType recordType : myTypeInfo.myRecordTypes) {
      PsiElement element = recordType.getSource().getSourceElement();
      Map<String, JSImplicitElement> implicitElements = new THashMap<>();
      if(element instanceof JSImplicitElementProvider) {
        JSElementIndexingData indexingData = ((JSImplicitElementProvider)element).getIndexingData();
        if (indexingData != null) {
          Collection<JSImplicitElement> elements = indexingData.getImplicitElements();
          if (elements !=  null) {
            for (JSImplicitElement implicitElement:elements) {
              JSQualifiedName namespace = implicitElement.getNamespace();
              if (namespace != null) {
                JSQualifiedName parentNamespace = namespace.getParent();
                if (parentNamespace!=null && "options".equals(parentNamespace.getName())) {
                  // A later implicit element with the same name replaces an earlier one.
                  implicitElements.put(implicitElement.getName(), implicitElement);
                }
              }
            }
          }
        }
      }

      for (JSRecordType.TypeMember member:recordType.getTypeMembers()) {
        if (member instanceof JSRecordType.PropertySignature) {
          String name = ((JSRecordType.PropertySignature)member).getName();
          final JSType type = ((JSRecordType.PropertySignature)member).getType();
          String typeString = type != null ? type.getTypeText(JSType.TypeTextFormat.PRESENTABLE) : null;

          PsiElement sourceElement = implicitElements.get(name);
          if (sourceElement == null) sourceElement = element;

          LookupElementBuilder builder = LookupElementBuilder.create(sourceElement != null ? sourceElement : name, name)
            .withBoldness(true)
            .withTypeText(typeString);

          result.add(JSCompletionUtil.withJSLookupPriority(builder, JSLookupPriority.MAX_PRIORITY));
        }
      }
    }

    return result;
  }

  /**
   * Resolve-time callback: named elements become complete matches at nesting level 0 with none of
   * doAdd's filters, and returning true keeps the walk going.
   */
  @Override
  public boolean execute(@NotNull PsiElement element, @NotNull ResolveState state) {
    if (element instanceof JSNamedElement){
      JSNamedElement namedElement = (JSNamedElement)element;
      addCompleteMatch(namedElement, namedElement.getName(), MatchType.COMPLETE);
    }
    return true;
  }

  @Override
  public String getRequiredName() {
    return null;
  }

  @Override
  public void doAdd(@NotNull JSPsiElementBase element) {
    doAdd(element, null);
  }

  /**
   * Filters a candidate symbol and adds it as a complete or partial match. It rejects names that
   * are not plain identifiers, the symbol being completed, names already shown, elements failing
   * isAcceptable, class constructors, properties whose doc comment has a constructs tag, private
   * class members and invisible classes. The typeSubstitutor is passed through to the lookup
   * element.
   */
  public void doAdd(@NotNull JSPsiElementBase element, @Nullable JSTypeSubstitutor typeSubstitutor) {
    String name = element.getName();
    JSQualifiedName namespace = element.getNamespace();
    JSAttributeList.AccessType accessType = element.getAccessType();

    if (name == null || !BasicJavascriptNamesValidator.isUnqualifiedType(name)) {
      return;
    }

    if (element.isEquivalentTo(myOriginalElement)) {
      return;
    }

    if (myPopulatedResultsNames.contains(name)) {
      return;
    }

    if (isAcceptable(element) != null) return;

    final boolean seemsToBePrivateSymbol = JSVisibilityUtil.seemsToBePrivateSymbol(name);
    final boolean isClassMember = element.getParent() instanceof JSClass;

    if (isClassMember && element instanceof JSFunction && ((JSFunction)element).isConstructor()) {
      return;
    }

    if (element instanceof JSProperty) {
      final JSDocComment comment = JSStubBasedPsiTreeUtil.findDocComment(element);

      if (comment != null && comment.hasConstructsTag()) {
        return;
      }
    }

    // A package-local name that looks private by its spelling is treated as private, so as a class
    // member it is skipped below.
    if (seemsToBePrivateSymbol && accessType == JSAttributeList.AccessType.PACKAGE_LOCAL) {
      accessType = JSAttributeList.AccessType.PRIVATE;
    }
    
    if (isClassMember && accessType == JSAttributeList.AccessType.PRIVATE) {
      return;
    }

    // Counts as the same file only when the constructor recorded an original file and it equals
    // the target virtual file.
    final boolean fromTheSameFile = myCurrentFile != null && myCurrentFile.equals(myTargetVirtualFile);
    boolean elementIsVisible = JSVisibilityUtil.isAccessible(
            namespace, element, accessType, getContextScopeNames(), myContext,
            fromTheSameFile
    );

    if (element instanceof JSClass && !elementIsVisible) return;

    // In properties-only mode, implicit elements must be of Property type, and other elements must
    // be properties or definition expressions.
    if (myProcessOnlyProperties &&
        (element instanceof JSImplicitElement ?
         ((JSImplicitElement)element).getType() != JSImplicitElement.Type.Property : 
         !(element instanceof JSProperty || element instanceof JSDefinitionExpression)
        )) {
      return;
    }

    // ECMAScript 4 type-only mode keeps classes and packages other than one named Arguments.
    // Outside a strict type context it also keeps any function or variable that is not a class
    // member, so a top-level function survives there while a class method never does.
    if (myProcessOnlyTypes && ecmal4) {
      boolean nonAcceptableItem = !(element instanceof JSClass) && !(element instanceof JSPackage) || "Arguments".equals(element.getName());
      if (nonAcceptableItem && !myStrictTypeContext) {
        nonAcceptableItem = isClassMember || !(element instanceof JSFunction) && !(element instanceof JSVariable);
      }

      if (nonAcceptableItem) return;
    }

    // Filled by isAcceptableQualifiedItem with the hierarchy level where the element matched;
    // passed on as the nesting level of a complete match.
    Ref<Integer> typeHierarchyLevel = new Ref<>(0);

    MatchType matchType = isAcceptableQualifiedItem(element, typeHierarchyLevel);

    if ((matchType == MatchType.COMPLETE_WITH_CONTEXT || matchType == MatchType.COMPLETE) && !ecmal4 && myProcessOnlyTypes) {
      // in non-strict type contexts lower-cased non-namespace symbols and private symbols are only partial matches
      final boolean lowerCasedSymbol = !name.isEmpty() && Character.isLowerCase(name.charAt(0));
      if (lowerCasedSymbol) {
        if ((element instanceof JSImplicitElement &&
             !((JSImplicitElement)element).getType().providesNamespace()) ||
            (element instanceof JSFunction &&
             !((JSFunction)element).isConstructor() &&
             JSPsiImplUtils.signatureIsExplicitlyDeclared((JSFunction)element)
        )) {
          matchType = MatchType.PARTIAL;
        }
      }
      else if (accessType == JSAttributeList.AccessType.PRIVATE) {
        matchType = MatchType.PARTIAL;
      }
    }

    boolean addPartial = true;
    if (matchType == MatchType.PARTIAL && myPrefixMatcher != null) {
      addPartial = !myPrefixMatcher.getPrefix().isEmpty() && myPrefixMatcher.prefixMatches(name);
    }

    // A complete match found above level 0 that is not visible is demoted to partial.
    if (matchType == MatchType.COMPLETE && typeHierarchyLevel.get() > 0 && !elementIsVisible) {
      matchType = MatchType.PARTIAL;
    }

    // Invisible complete matches are offered as partial ones, and addPartialMatch drops partial
    // matches entirely in complete-only mode. Other match types add nothing.
    if (matchType == MatchType.PARTIAL || (!elementIsVisible && (matchType == MatchType.COMPLETE_WITH_CONTEXT || matchType == MatchType.COMPLETE))) {
      if(addPartial) addPartialMatch(element, name);
    }
    else if (matchType == MatchType.COMPLETE_WITH_CONTEXT || matchType == MatchType.COMPLETE){
      addCompleteMatch(element, name, matchType, typeHierarchyLevel.get(), typeSubstitutor);
    }
  }

  /**
   * Derives the priority from match type, file relevance and smartness, with no type substitutor.
   */
  private LookupElement addLookupValue(PsiElement _element,
                                       @NotNull String name,
                                       MatchType matchType,
                                       Boolean fromRelevantFileOrDirectory,
                                       Boolean hasSomeSmartnessAvailable) {
    JSLookupPriority priority = JSLookupPriority.getLookupPriority(matchType, fromRelevantFileOrDirectory, hasSomeSmartnessAvailable);
    return addLookupValue(_element, name, priority, null);
  }

  private LookupElement addLookupValue(PsiElement _element,
                                       String name,
                                       boolean fromRelevantFileOrDirectory,
                                       boolean hasSomeSmartnessAvailable) {
    // Partial-match form: no match type is given to the priority lookup.
    return addLookupValue(_element, name, null, fromRelevantFileOrDirectory, hasSomeSmartnessAvailable);
  }

  @Nullable
  private LookupElement addLookupValue(PsiElement element,
                                       @NotNull String name,
                                       @NotNull JSLookupPriority priority, @Nullable JSTypeSubstitutor typeSubstitutor) {
    // Some priorities create no element; callers then add nothing.
    if (!JSLookupUtilImpl.willCreateLookupElement(priority)) return null;

    return JSLookupUtilImpl.createPrioritizedLookupItem(element, name, priority,
                                                       myElementFromBestClass, ecmal4, typeSubstitutor);
  }

  @Override
  protected JSSymbolNamespace calculateContextNames(final JSElement element) {
    if (element instanceof JSProperty) {
      PsiElement grandParent = element.getParent().getParent();

      if (grandParent instanceof JSArgumentList) {
        PsiElement grandGrandParent = grandParent.getParent();
        if (grandGrandParent instanceof JSCallExpression) {
          final JSExpression methodExpr = ((JSCallExpression)grandGrandParent).getMethodExpression();

          if (methodExpr instanceof JSReferenceExpression) {
            List<String> names = new ArrayList<>(3);

            JSElement qualifyingExpression = JSSymbolUtil.getFirstLiteralOrExprArg((JSArgumentList)grandParent);
            String method;
            if (qualifyingExpression != null) {
              method = StringUtil.unquoteString(qualifyingExpression.getText());
            }
            else {
              method = methodExpr.getText();
            }
            addIndexListFromQName(
              method,
              names
            );

            weAreInConstructorParameters = true;
            return new JSSymbolNamespaceImpl(
              JSQualifiedNameImpl.fromComponents(names), JSContext.UNKNOWN, true, true
            );
          }
        }
      }
    }
    if (element instanceof JSReferenceExpression) {
      return JSResolveUtil.buildNamespaceForQualifier(JSResolveUtil.getRealRefExprQualifier((JSReferenceExpression)element));
    } else {
      return null;
    }
  }

  /**
   * Convenience form with nesting level 0 and no substitutor.
   */
  private void addCompleteMatch(Object _element, String name, MatchType matchType) {
    addCompleteMatch(_element, name, matchType, 0, null);
  }

  private void addCompleteMatch(Object _element,
                                @Nullable String name,
                                MatchType matchType,
                                int nestingLevel,
                                final JSTypeSubstitutor typeSubstitutor) {
    // A LookupItem is stored as given. Otherwise the priority is the partial-match value when the
    // hint is GLOBAL outside type-only mode, or else a same-type value from the match type and
    // nesting level, boosted for the referenced parameter's name. The element is then wrapped and
    // passed to addResult.
    if (name == null) return;

    final LookupElement o;

    if (_element instanceof LookupItem) {
      o = (LookupItem)_element;
    } else {
      final JSLookupPriority priority;

      if (myGlobalStatusHint == GlobalStatusHint.GLOBAL && !myProcessOnlyTypes) {
        priority = JSLookupPriority.getLookupPriority(MatchType.PARTIAL, false, false);
      }
      else {
        priority = JSLookupPriority.getSameTypeValue(name.equals(myReferencedParameterName), matchType, nestingLevel);
      }

      final PsiElement element = updateElement(_element);
      o = addLookupValue(element, name, priority, typeSubstitutor);
      if (matchType == MatchType.COMPLETE_WITH_CONTEXT) {
        // The CONTEXT_MATCHES tag lets addResult prefer this element on a rank tie.
        if (o != null) o.putUserData(CONTEXT_MATCHES, Boolean.TRUE);
      }
    }
    if (o != null) addResult(name, o);
  }

  @NotNull
  private PsiElement updateElement(Object _element) {
    PsiElement element;

    if (_element instanceof PsiElement) {
      element = (PsiElement)_element;
    } else {
      String name = (_element instanceof JSQualifiedName) ? ((JSQualifiedName)_element).getName() : ((String)_element);
      JSQualifiedName namespace = (_element instanceof JSQualifiedName) ? ((JSQualifiedName)_element).getParent() : null;
      JSImplicitElementImpl.Builder builder =
        new JSImplicitElementImpl.Builder(name, myTargetFile)
          .setNamespace(namespace).setProperties(JSImplicitElement.Property.MinorImportance);
      element = new JSImplicitElementImpl(builder);
    }

    return element;
  }

  private void addPartialMatch(PsiElement _element, String name) {
    // Partial matches are dropped in complete-only mode; otherwise their priority depends on
    // isFromRelevantFileOrDirectory and on hasSomeSmartnessAvailable.
    if (myAddOnlyCompleteMatches) return;
    if (name == null) return;

    final PsiElement element = updateElement(_element);
    boolean fromRelevantFileOrDirectory = isFromRelevantFileOrDirectory();
    LookupElement o = addLookupValue(element, name, fromRelevantFileOrDirectory, hasSomeSmartnessAvailable);

    if (o != null) addResult(name,o);
  }
}
