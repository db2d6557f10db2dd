/*
 * Resolves JavaScript symbols against the context of a reference and rates each candidate element
 * by how well its namespace matches that context. The constructor works out the qualifier's
 * namespace components, sorts the lookup into global or non-global through myGlobalStatusHint, and
 * seeds myTypeInfo through framework handlers. Subclasses then add namespaces to myTypeInfo via
 * addNamespace, buildIndexListFromQNameAndCorrectQName or addAllParentScopes, and each entry gets
 * a relative hierarchy level. isAcceptableQualifiedItem compares a candidate's namespace with
 * those levels to yield a MatchType. acceptsFile must run for a file before the per-element
 * checks, because it sets the current file they compare against.
 */
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.ecmascript6.resolve.ES6ImportHandler;
import com.intellij.lang.injection.InjectedLanguageManager;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.dialects.JSDialectSpecificHandlersFactory;
import com.intellij.lang.javascript.index.FrameworkIndexingHandler;
import com.intellij.lang.javascript.index.JSTypeEvaluateManager;
import com.intellij.lang.javascript.library.JSCorePredefinedLibrariesProvider;
import com.intellij.lang.javascript.library.JSLibraryManager;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSIndexedPropertyAccessExpression;
import com.intellij.lang.javascript.psi.JSNamespace;
import com.intellij.lang.javascript.psi.JSNamespaceImpl;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.JSQualifiedNameImpl;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSSymbolNamespace;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeEvaluationResult;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.JSWithStatement;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.jsdoc.JSDocComment;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSGenericParameterImpl;
import com.intellij.lang.javascript.psi.types.JSGenericTypeImpl;
import com.intellij.lang.javascript.psi.types.JSNamedType;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.javascript.psi.types.primitives.JSObjectType;
import com.intellij.lang.javascript.refactoring.JSVisibilityUtil;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiLanguageInjectionHost;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.QualifiedName;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.ArrayUtil;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ComparatorUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class BaseJSSymbolProcessor implements PsiScopeProcessor {
  protected final PsiFile myTargetFile;
  protected final VirtualFile myTargetVirtualFile;
  @NotNull protected final TypeInfo myTypeInfo;
  /**
   * Set by acceptsFile and compared with myTargetVirtualFile, so the private-access checks and
   * isFromRelevantFileOrDirectory refer to the file last passed to acceptsFile.
   */
  @Nullable protected VirtualFile myCurrentFile;
  protected final PsiElement myContext;
  /**
   * Lazily filled by getContextScopeNames and stays null until that is first called.
   */
  protected String[] myContextScopesCache;
  /**
   * Namespace components of the reference qualifier; EMPTY_CONTEXT when there is no qualifier
   * namespace, and never null after construction.
   */
  protected String[] myContextNames;

  /**
   * Computed once from the target file: ecmal4 only for exactly ECMAScript L4, typescript for any
   * language that is a kind of TypeScript.
   */
  protected boolean ecmal4;
  protected boolean typescript;
  /**
   * Set by initCheckFileLevelAccess; while true, isAcceptable requires elements without a
   * namespace in CommonJS module files to be exported or imported.
   */
  protected boolean myCheckFileLevelAccess;
  /**
   * When set, a complete match of an explicitly declared global element also marks
   * myElementFromBestClass.
   */
  protected boolean myOnlyExportedItems;

  /**
   * Reset by isAcceptableQualifiedItem once the private-access check passes, and set when the
   * match came from relative level 0, so callers read it right after that call.
   */
  protected boolean myElementFromBestClass;
  protected boolean myProcessOnlyTypes = true;

  /**
   * Left null by the constructor when neither the global nor the non-global condition holds;
   * initCheckFileLevelAccess treats only GLOBAL and UNKNOWN as global-like.
   */
  protected GlobalStatusHint myGlobalStatusHint;

  /**
   * Write-once pair: myAddOnlyCompleteMatchesSet makes only the first setAddOnlyCompleteMatches
   * call take effect.
   */
  protected boolean myAddOnlyCompleteMatches;
  protected boolean myAddOnlyCompleteMatchesSet;
  @NonNls public static final String HTML_ELEMENT_TYPE_NAME = "HTMLElement";
  protected String myIteratedTypeName;
  /**
   * Strict rejects explicitly declared global elements in non-global lookups; Any lets them match
   * when myTypeInfo has no levels.
   */
  protected final MatchMode myMatchMode;
  public static final String[] EMPTY_CONTEXT = ArrayUtil.EMPTY_STRING_ARRAY;

  /**
   * Caller-supplied contextIds take priority; only when they are null and the context is a
   * JSElement does calculateContextNames supply them. That call runs inside this superclass
   * constructor, so subclass fields are still uninitialized when it executes.
   */
  protected BaseJSSymbolProcessor(PsiFile _targetFile, final PsiElement context, String[] contextIds, MatchMode matchMode) {
    myTargetFile = _targetFile;
    myTargetVirtualFile = _targetFile.getVirtualFile();
    myContext = context;
    myMatchMode = matchMode;
    ecmal4 = myTargetFile.getLanguage() == JavaScriptSupportLoader.ECMA_SCRIPT_L4;
    typescript = myTargetFile.getLanguage().isKindOf(JavaScriptSupportLoader.TYPESCRIPT);

    // The qualifier is captured before contextIds are derived, since the non-global test below
    // depends on whether it is a call or an indexed access.
    PsiElement refExprQualifier = context instanceof JSReferenceExpression ? ((JSReferenceExpression)myContext).getQualifier() : null;
    // Defaults to true so caller-supplied contextIds count as an explicit namespace.
    boolean isNamespaceExplicitlyDeclared = true;

    if (contextIds == null && context instanceof JSElement) {
      final JSSymbolNamespace namespace = calculateContextNames((JSElement)context);

      if (namespace != null) {
        isNamespaceExplicitlyDeclared = namespace.isExplicitlyDeclared();
        JSQualifiedName qName = namespace.getQualifiedName();

        if (qName != null) {
          contextIds = ArrayUtil.toStringArray(qName.toComponents());
        }
      }
    }

    if (contextIds == null) contextIds = EMPTY_CONTEXT;
    myContextNames = contextIds;

    // Inside a with statement an unqualified name may be a property of the with object, so such
    // references are never classified as global.
    boolean notWithinWithStatement = PsiTreeUtil.getParentOfType(myContext, JSWithStatement.class) == null;

    // Global when an unqualified reference has no namespace, no real qualifier and no enclosing
    // with, or when the only namespace is an explicitly declared "Window" outside TypeScript.
    // Example: plain foo gives GLOBAL, Window.foo in JavaScript gives GLOBAL.
    if (((contextIds == null || contextIds.length == 0)
         && myContext instanceof JSReferenceExpression
         && refExprQualifier == null
         && notWithinWithStatement
         && JSResolveUtil.getRealRefExprQualifier((JSReferenceExpression)myContext) == null)
    ||
        ((contextIds != null && contextIds.length == 1 &&
    ( contextIds[0].equals("Window"))
    && notWithinWithStatement &&
        !typescript) && isNamespaceExplicitlyDeclared)
       ) {
      myGlobalStatusHint = GlobalStatusHint.GLOBAL;
    }
    // Runs after the global test and overrides it. Example: contextIds ["a","b"] for a.b.c gives
    // NONGLOBAL, ["Window"] in TypeScript gives NONGLOBAL, a qualifier like f() or x[0] gives
    // NONGLOBAL, and a single empty component sets nothing.
    if (contextIds.length > 1 ||
        contextIds.length == 1 && !contextIds[0].isEmpty() &&
        (typescript || !contextIds[0].equals("Window")) ||
        refExprQualifier instanceof JSCallExpression ||
        refExprQualifier instanceof JSIndexedPropertyAccessExpression
    ) {
      myGlobalStatusHint =
      GlobalStatusHint.NONGLOBAL;
    }
    myTypeInfo = new TypeInfo();

    // Every registered framework handler may add context types for this context into myTypeInfo.
    for (FrameworkIndexingHandler handler : FrameworkIndexingHandler.EP_NAME.getExtensions()) {
      handler.addContextType(myTypeInfo, context);
    }
    // A framework-supplied type gives the lookup a type to search, so a global lookup is demoted
    // to non-global.
    if (myGlobalStatusHint == GlobalStatusHint.GLOBAL && !myTypeInfo.isEmpty()) {
      myGlobalStatusHint = GlobalStatusHint.NONGLOBAL;
    }
  }

  public abstract String getRequiredName();
  /**
   * Called from the constructor only when no contextIds were passed; may return null, meaning no
   * namespace.
   */
  @Nullable protected abstract JSSymbolNamespace calculateContextNames(final JSElement context);

  public boolean addOnlyCompleteMatches() {
    return myAddOnlyCompleteMatches;
  }

  /**
   * Only the first call takes effect; later calls are ignored even with a different value.
   */
  public void setAddOnlyCompleteMatches(boolean completeMatches) {
    if (myAddOnlyCompleteMatchesSet) return;

    myAddOnlyCompleteMatchesSet = true;
    myAddOnlyCompleteMatches = completeMatches;
  }

  /**
   * A null namespace is always global. Otherwise a namespace counts as global only when
   * handleWindowItemsAsGlobal is true, the file is not TypeScript, and it is a single component
   * named Window, global or GLOBAL; with the flag false only null qualifies.
   */
  protected final boolean isGlobalNS(@Nullable JSQualifiedName ns, boolean handleWindowItemsAsGlobal) {
    if (ns == null) return true;
    final String name = ns.getName();

    return handleWindowItemsAsGlobal &&
           !typescript &&
           ("Window".equals(name) || "global".equals(name) || "GLOBAL".equals(name)) &&
           ns.getParent() == null;
  }

  /**
   * Unlike the instance variant, this one ignores the TypeScript flag and has no switch, so a root
   * Window, global or GLOBAL always counts as global.
   */
  public static boolean isGlobalNS(@Nullable JSQualifiedName ns) {
    if (ns == null) return true;
    final String name = ns.getName();

    return ns.getParent() == null &&
           ("Window".equals(name) || "global".equals(name) || "GLOBAL".equals(name));
  }

  /**
   * Records the file as current before deciding; a file is accepted only when both it and the
   * target are ECMAScript L4 or neither is.
   */
  public boolean acceptsFile(final PsiFile file) {
    myCurrentFile = file.getViewProvider().getVirtualFile();
    boolean currentFileEcma = file.getLanguage() == JavaScriptSupportLoader.ECMA_SCRIPT_L4;
    return ecmal4 == currentFileEcma;
  }

  /**
   * Compares only the virtual files, so it is true just for the target file itself.
   */
  protected boolean isFromRelevantFileOrDirectory() {
    VirtualFile file = myCurrentFile;
    return (Comparing.equal(myTargetVirtualFile, file));
  }

  public boolean toCheckFileLevelAccess() {
    return myCheckFileLevelAccess;
  }

  /**
   * File-level access checking applies only to global or UNKNOWN lookups in a CommonJS target
   * module; a null hint leaves it off.
   */
  protected void initCheckFileLevelAccess() {
    if ((myGlobalStatusHint == GlobalStatusHint.GLOBAL || myGlobalStatusHint == GlobalStatusHint.UNKNOWN)
        && myTargetFile instanceof JSFile)
    {
      myCheckFileLevelAccess = ((JSFile)myTargetFile).isCommonJSModule();

      if (myCheckFileLevelAccess && myContext instanceof JSReferenceExpression) {
        // we can resolve target of reference expressions like o.global.v, o.window.v with target qualifier (namespace) not dependent on file
        JSExpression _qualifier = ((JSReferenceExpression)myContext).getQualifier();

        // When the qualifier resolves to nothing, to a parameter, or to something outside the
        // target file, the namespace may depend on another file, so the check is switched off.
        if (_qualifier instanceof JSReferenceExpression) {
          PsiElement qualifierTarget = ((JSReferenceExpression)_qualifier).resolve();

          if (qualifierTarget == null ||
              qualifierTarget instanceof JSParameter || !qualifierTarget.getContainingFile().getOriginalFile().isEquivalentTo(myTargetFile)) {
            myCheckFileLevelAccess = false;
          }
        }
      }
    }
  }

  /**
   * Returns null when the element is acceptable, otherwise a message key. Only elements without a
   * namespace are checked, and only while file-level access checking is on.
   */
  @Nullable public String isAcceptable(@NotNull JSPsiElementBase element) {
    if (toCheckFileLevelAccess() && element.getNamespace() == null) {
      // JSDoc-declared symbols in the same file as the context are accepted without the module
      // check.
      if (element.getParent() instanceof JSDocComment && element.getContainingFile().equals(myContext.getContainingFile())) return null;
      final PsiFile elementFile = element.getContainingFile();
      final VirtualFile vElementFile = elementFile.getViewProvider().getVirtualFile();
      final boolean isLibraryFile = JSLibraryManager.getInstance(elementFile.getProject()).isLibraryFile(vElementFile) ||
                                    JSCorePredefinedLibrariesProvider.getJavaScriptPredefinedLibraryFiles().contains(vElementFile);

      // Applies to non-library CommonJS modules: implicitly declared elements pass, an exported
      // ES6 element needs an import when the reference is unqualified, and anything else must be
      // exported.
      if (elementFile instanceof JSFile && ((JSFile)elementFile).isCommonJSModule() && !isLibraryFile) {
        if (!element.isNamespaceExplicitlyDeclared()) return null;


        if (myContext instanceof JSReferenceExpression && DialectDetector.isES6(element)) {
          final boolean isExported = ES6ImportHandler.isExported(element);
          if (isExported) {
            final JSExpression qualifier = ((JSReferenceExpression)myContext).getQualifier();

            if (qualifier == null) return "javascript.element.need.to.be.imported";
            return null;
          }
        }

        return "javascript.element.need.to.be.exported";
      }
    }
    return null;
  }

  /**
   * Maps a qualifier found in a non-physical file copy back to the matching expression in the
   * original file; physical files and other expression kinds come back unchanged.
   */
  public static JSExpression getOriginalQualifier(JSExpression rawqualifier) {
    if (rawqualifier instanceof JSReferenceExpression) {
      JSReferenceExpression qualifier = (JSReferenceExpression)rawqualifier;
      TextRange range = qualifier.getTextRange();
      PsiFile qualifierFile = rawqualifier.getContainingFile();
      final PsiElement context = qualifierFile.getContext();

      // For an injected fragment the file of the injection context is used, so the original is the
      // host's file.
      if (context != null) qualifierFile = context.getContainingFile();
      PsiFile originalFile = qualifierFile.getOriginalFile();

      if (!qualifierFile.isPhysical() && originalFile != qualifierFile) {
        // Finds the injection host at the same offset in the original file and switches to the
        // first JavaScript file injected into it.
        if (context != null) {
          PsiElement element = originalFile.findElementAt(context.getTextOffset());
          element = PsiTreeUtil.getNonStrictParentOfType(element, PsiLanguageInjectionHost.class);
          if (element != null) {
            List<Pair<PsiElement,TextRange>> list = InjectedLanguageManager.getInstance( element.getProject() ).getInjectedPsiFiles(element);
            if (list != null) {
              for(Pair<PsiElement,TextRange> p:list) {
                if (p.getFirst() instanceof JSFile) {
                  originalFile = (PsiFile) p.getFirst();
                  break;
                }
              }
            }
          }
        }
        // Offsets are assumed to line up between copy and original; if no enclosing reference
        // there spans the same range, the loop ends with qualifier null and null is returned.
        PsiElement element = originalFile.findElementAt(qualifier.getTextOffset());

        // walk up to the reference expression covering the same range
        while((qualifier = PsiTreeUtil.getParentOfType(element, JSReferenceExpression.class)) != null) {
          element = qualifier;
          if (range.equals(qualifier.getTextRange())) {
            break;
          }
        }
      }
      rawqualifier = qualifier;
    } else if (rawqualifier instanceof JSIndexedPropertyAccessExpression) {
      JSExpression qualifier = ((JSIndexedPropertyAccessExpression)rawqualifier).getQualifier();
      if (qualifier != null) {
        qualifier = getOriginalQualifier(qualifier);
        if (qualifier != null && qualifier.getParent() instanceof JSIndexedPropertyAccessExpression) {
          return (JSExpression)qualifier.getParent();
        }
      }
    } else if (rawqualifier instanceof JSCallExpression) {
      JSExpression qualifier = ((JSCallExpression)rawqualifier).getMethodExpression();
      if (qualifier != null) {
        qualifier = getOriginalQualifier(qualifier);
        if (qualifier != null && qualifier.getParent() instanceof JSCallExpression) {
          return (JSExpression)qualifier.getParent();
        }
      }
    }
    return rawqualifier;
  }

  /**
   * True only for explicitly declared types that are not Object, any, a generic parameter, or a
   * generic built on Object.
   */
  protected boolean isStrictTypingPossible(final PsiElement source, final JSType _type) {
    return source == JSTypeEvaluator.EXPLICIT_TYPE_MARKER_ELEMENT &&
           !(
              _type instanceof JSObjectType ||
              _type instanceof JSAnyType ||
              _type instanceof JSGenericParameterImpl ||
              (
               _type instanceof JSGenericTypeImpl &&
               ((JSGenericTypeImpl)_type).getType() instanceof JSObjectType)
              );
  }

  static boolean isValidType(final String parameterType) {
    return parameterType != null && !parameterType.isEmpty();
  }

  /**
   * Adds the package namespace: the package statement first, else the qualified name of the class
   * minus its last component, else for a null class the MXML package. Example: class a.b.C adds
   * a.b; a class whose qualified name equals its short name adds nothing.
   */
  protected void addPackageScope(JSClass jsClass, PsiElement expression) {
    String packageQualifier = JSResolveUtil.findPackageStatementQualifier(expression);

    if (packageQualifier != null) {
      buildIndexListFromQNameAndCorrectQName(packageQualifier);
    }
    else {
      String qName;
      if (jsClass != null && (qName = jsClass.getQualifiedName()) != null && !qName.equals(jsClass.getName())) {
        int index = qName.lastIndexOf('.');

        if (index > 0) {
          buildIndexListFromQNameAndCorrectQName(qName.substring(0, index));
        }
      }
      else if (jsClass == null) {
        // Probably we are in mxml
        packageQualifier = JSResolveUtil.findPackageForMxml(expression);
        if (isValidType(packageQualifier)) {
          buildIndexListFromQNameAndCorrectQName(packageQualifier);
        }
      }
    }
  }

  /**
   * Adds every prefix of qName from longest to shortest, then the global level. Example: a.b.c
   * adds a.b.c, a.b, then a, each one level deeper than the last; an empty string adds only the
   * global level.
   */
  protected void addAllParentScopes(String qName) {
    int lastIndexOfDot = qName.length();

    while( lastIndexOfDot > 0) {
      qName = qName.substring(0, lastIndexOfDot);
      buildIndexListFromQNameAndCorrectQName(qName);
      lastIndexOfDot = qName.lastIndexOf(".");
    }
    myTypeInfo.addGlobalType();
  }

  /**
   * Shorthand with a non-top entry and UNKNOWN static/instance context.
   */
  protected String buildIndexListFromQNameAndCorrectQName(@NotNull final String type) {
    return buildIndexListFromQNameAndCorrectQName(type, false, JSContext.UNKNOWN);
  }

  protected String buildIndexListFromQNameAndCorrectQName(@NotNull final String type, boolean isTopClassInHierarchy,
                                                          final JSContext staticOrInstance) {
    return addNamespace(type, isTopClassInHierarchy, staticOrInstance, true);
  }

  /**
   * A quoted string becomes a single name component; anything else is split as a name path.
   */
  protected final String addNamespace(@NotNull final String type, boolean isTopClassInHierarchy, final JSContext staticOrInstance, boolean isExplicitlyDeclared) {
    final JSQualifiedNameImpl name = StringUtil.isQuotedString(type) ?
                                     JSQualifiedNameImpl.create(type, null) :
                                     JSQualifiedNameImpl.fromNamepath(type);
    final JSNamespaceImpl namespace = new JSNamespaceImpl(name, staticOrInstance, isExplicitlyDeclared);
    return addNamespace(namespace, isTopClassInHierarchy);
  }

  protected String addNamespace(@NotNull JSNamespace namespace, final boolean isTopClassInHierarchy) {
    return addNamespace(namespace, isTopClassInHierarchy, null);
  }

  /**
   * Returns the dotted qualified name, or null when the namespace has none; TypeInfo.addType
   * ignores such namespaces.
   */
  protected String addNamespace(@NotNull JSNamespace namespace, final boolean isTopClassInHierarchy, @Nullable PsiFile jsModule) {
    myTypeInfo.addType(namespace, isTopClassInHierarchy, jsModule);
    JSQualifiedName qName = namespace.getQualifiedName();
    return qName != null ? qName.getQualifiedName():null;
  }

  /**
   * Appends the components to indexList and returns the input unchanged; a quoted string
   * contributes one component.
   */
  public static String addIndexListFromQName(@NotNull final String type, List<String> indexList) {
    final QualifiedName qName = StringUtil.isQuotedString(type) ?
                                QualifiedName.fromComponents(type) :
                                QualifiedName.fromDottedString(type);
    indexList.addAll(qName.getComponents());
    return type;
  }

  /**
   * No hints are offered to the walker.
   */
  @Override
  public <T> T getHint(@NotNull Key<T> hintKey) {
    return null;
  }

  /**
   * Resolve events are ignored.
   */
  @Override
  public void handleEvent(@NotNull Event event, Object associated) {
  }

  protected String[] getContextScopeNames() {
    if (myContextScopesCache == null) {
      myContextScopesCache = JSVisibilityUtil.calculateContextNames(myContext);
    }
    return myContextScopesCache;
  }

  /**
   * Joins the components with dots; an empty array gives an empty string.
   */
  String buildQualifiedNameFromContextIds(final String[] contextIds) {
    StringBuilder buf = new StringBuilder();

    for(String cname:contextIds) {
      if (buf.length() > 0) {
        buf.append('.');
      }
      buf.append(cname);
    }

    return buf.toString();
  }

  /**
   * When classes exist for typeName, their supertypes are walked breadth-first and each supertype
   * is handed to processClass once; a false result stops the walk. The starting classes are passed
   * only if they are reached again as a supertype.
   */
  protected void doIterateHierarchy(@NotNull final String typeName, final HierarchyProcessor processor) {
    final JSClassResolver resolver = JSDialectSpecificHandlersFactory.forElement(myContext).getClassResolver();
    final Collection<JSClass> allClasses =
      resolver.findClassesByQName(typeName, JSResolveUtil.getResolveScope(myContext));
    if (!allClasses.isEmpty()) {
      final LinkedList<JSClass> queue = new LinkedList<JSClass>(allClasses);
      final Set<JSClass> processedSet = new HashSet<JSClass>();
      while (!queue.isEmpty()) {
        final JSClass clazz = queue.remove();
        for (JSClass superClass : clazz.getSupers()) {
          if (processedSet.add(superClass)) {
            if (!processor.processClass(superClass)) return;
            queue.add(superClass);
          }
        }
      }
    }
    else {
      // With no class found, the type hierarchy is walked through type evaluation instead; each
      // serialized type goes to processNamespace once, and the walk always continues whatever
      // processNamespace returns.
      final Set<String> processedNames = new HashSet<String>();
      JSTypeEvaluateManager.iterateTypeHierarchy(myContext,
                                                 Collections.singletonList(typeName),
                                                 false,
                                                 true,
                                                 new JSTypeEvaluateManager.NamespaceProcessor() {
                                                   @Override
                                                   public boolean process(final String serializedType, final VirtualFile file) {
                                                     if (!processedNames.contains(serializedType)) {
                                                       processedNames.add(serializedType);
                                                       processor.processNamespace(serializedType, file);
                                                     }
                                                     return true;
                                                   }
                                                 }, literal -> processor.processObjectLiteral((JSObjectLiteralExpression)literal));
    }
  }

  @NotNull
  public TypeInfo getTypeInfo() {
    return myTypeInfo;
  }

  public boolean isGlobalContext() {
    return myGlobalStatusHint == GlobalStatusHint.GLOBAL;
  }

  /**
   * Rates one element against myTypeInfo and stores the matching level in typeHierarchyLevel when
   * a context level matches.
   */
  protected MatchType isAcceptableQualifiedItem(JSPsiElementBase element, Ref<Integer> typeHierarchyLevel) {
    PsiElement parent = element.getParent();
    // In ECMAScript L4 a class member's namespace comes from its class; otherwise the element's
    // own namespace is used.
    JSQualifiedName ns = (ecmal4 && parent instanceof JSClass) ? JSQualifiedNameImpl.buildProvidedNamespace((JSClass)parent) : element.getNamespace();
    final boolean namespaceExplicitlyDeclared = element.isNamespaceExplicitlyDeclared();

    // Private elements with a null namespace are visible only from the target file; the later
    // check extends this to Window-like namespaces.
    if (element.getAccessType() == JSAttributeList.AccessType.PRIVATE &&
        isGlobalNS(ns, false) &&
        !Comparing.equal(myTargetVirtualFile, myCurrentFile)) {
      return MatchType.NOMATCH;
    }

    myElementFromBestClass = false;
    final boolean globalNs = isGlobalNS(ns, true);

    if (globalNs &&
        !Comparing.equal(myTargetVirtualFile, myCurrentFile) &&
        element.getAccessType() == JSAttributeList.AccessType.PRIVATE
    ) {
      return MatchType.NOMATCH;
    }
    // Strict non-global lookups reject explicitly declared globals, except inside
    // WalkUpResolveProcessor.
    if (namespaceExplicitlyDeclared &&
        globalNs &&
        myMatchMode == MatchMode.Strict &&
        myGlobalStatusHint == GlobalStatusHint.NONGLOBAL &&
        !(this instanceof WalkUpResolveProcessor)
        ) {
      return MatchType.NOMATCH;
    }

    JSContext elementStaticOrInstance = element.getJSContext();
    boolean jsContextMismatched = false;

    for ( TypeInfo.ContextLevel c : myTypeInfo.myContextLevels) {
      // Levels bound to a module only apply to elements in that same file.
      if (c.myJSModule != null && !c.myJSModule.equals(element.getContainingFile())) continue;

      JSQualifiedName contextNS = c.myNamespace.getQualifiedName();
      JSQualifiedName elementNS = ns;
      // Strips matching names from the innermost component outward. Example: context a.b and
      // element a.b both end null and match; element Window.a.b leaves Window, which outside
      // TypeScript also counts as global.
      while (contextNS != null && elementNS != null) {
        if (!contextNS.getName().equals(elementNS.getName())) break;
        elementNS = elementNS.getParent();
        contextNS = contextNS.getParent();
      }
      if (isGlobalNS(contextNS) && isGlobalNS(elementNS, true)) {
        // A level with an incompatible static/instance context is remembered as a mismatch and
        // skipped.
        if (!c.myNamespace.getJSContext().isCompatibleWith(elementStaticOrInstance)) {
          jsContextMismatched = true;
          continue;
        }

        // After a context mismatch, an UNKNOWN-context level cannot turn it into a match.
        if (jsContextMismatched && c.myNamespace.getJSContext() == JSContext.UNKNOWN) {
          // one match with correct context and other with UNKNOWN
          continue;
        }
        // Here a leftover elementNS can only be a Window-like root, which is not a complete match.
        if (myAddOnlyCompleteMatches && elementNS != null) continue;

        int relativeLevel = c.myRelativeLevel;
        typeHierarchyLevel.set(relativeLevel);
        if (relativeLevel == 0) myElementFromBestClass = true;

        // Level 0 with both contexts known gives COMPLETE_WITH_CONTEXT; any other matching level
        // gives COMPLETE.
        return relativeLevel == 0 &&
               elementStaticOrInstance != JSContext.UNKNOWN &&
               c.myNamespace.getJSContext() != JSContext.UNKNOWN ?
               MatchType.COMPLETE_WITH_CONTEXT : MatchType.COMPLETE;
      }
    }

    // A matching namespace with only incompatible contexts rejects the element instead of falling
    // back to PARTIAL.
    if (jsContextMismatched) {
      // type was interesting but not matched context
      return MatchType.NOMATCH;
    }

    // Explicit globals match completely in global lookups, or in Any mode when there is no type
    // context at all.
    if (namespaceExplicitlyDeclared &&
        globalNs &&
        ((myMatchMode == MatchMode.Any && myTypeInfo.isEmpty()) || myGlobalStatusHint == GlobalStatusHint.GLOBAL)) {
      if (myOnlyExportedItems) myElementFromBestClass = true;
      return MatchType.COMPLETE;
    }

    if (namespaceExplicitlyDeclared &&
        myGlobalStatusHint == GlobalStatusHint.NONGLOBAL &&
        isGlobalNS(ns, false)) {
      return MatchType.NOMATCH;
    }
    if (namespaceExplicitlyDeclared && myGlobalStatusHint == GlobalStatusHint.GLOBAL && !isGlobalNS(ns, true)) {
      return MatchType.NOMATCH;
    }
    // A global lookup never matches class members or object-literal properties.
    if (myGlobalStatusHint == GlobalStatusHint.GLOBAL && (element.getParent() instanceof JSClass || element instanceof JSProperty)) {
      return MatchType.NOMATCH;
    }
    if (myGlobalStatusHint == GlobalStatusHint.NONGLOBAL) {
      // Non-global lookups reject explicitly declared global variables and named functions;
      // function expressions are exempt.
      if (((element instanceof JSVariable) ||
           (element instanceof JSFunction && !(element instanceof JSFunctionExpression))) &&
          element.isNamespaceExplicitlyDeclared() &&
          isGlobalNS(ns, true)
         ) {
        return MatchType.NOMATCH;
      }
    }
    // Anything not decided above is a partial match.
    return MatchType.PARTIAL;
  }

  /**
   * Derives a type name from the nearest enclosing XmlTag, which may be the element itself.
   * Bindows XML gives "Bi" plus the local tag name, MXML gives the class's qualified name, and
   * otherwise defaultTypeName is used; element is the MXML class or null.
   */
  public static class TagContextBuilder {
    public final PsiElement element;
    public final String typeName;

    public TagContextBuilder(final PsiElement _element, String defaultTypeName) {
      String typeName = null;
      XmlTag tag = PsiTreeUtil.getParentOfType(_element, XmlTag.class, false);
      JSClass cls = null;

      if (tag != null) {
        final PsiFile containingFile = tag.getContainingFile();
        if (JSTypeEvaluator.isBindowsXml(containingFile)) {
          typeName = "Bi" + tag.getLocalName();
        } else {
          cls = JSResolveUtil.getClassFromTagNameInMxml(tag);
          typeName = cls != null ? cls.getQualifiedName() : null;
        }
      }
      if (typeName == null) typeName = defaultTypeName;
      this.typeName = typeName;
      this.element = cls;
    }
  }

  public interface GenericTypeParametersClient {}

  /**
   * Collects every type and resolved element it is fed into one lazily created
   * JSTypeEvaluationResult; getType and getResult stay null until something has been processed.
   */
  public static class SimpleTypeProcessor extends ResolveProcessor implements JSTypeProcessor, GenericTypeParametersClient {
    @Nullable protected JSTypeEvaluationResult myResult;
    /**
     * Last element passed to execute; execute always returns true, so a walk is never stopped
     * here.
     */
    PsiElement result;
    private PsiElement source;
    private final PsiElement myTarget;

    public SimpleTypeProcessor() {
      this(null);
    }

    public SimpleTypeProcessor(PsiElement target) {
      super(null);
      myTarget = target;
    }

    @Override
    public void process(@NotNull JSType type, @NotNull JSEvaluateContext context, final PsiElement source) {
      // When the target is a definition expression, types from any reference other than that
      // definition's own expression are dropped.
      if (myTarget instanceof JSDefinitionExpression && source instanceof JSReferenceExpression) {
        if (((JSDefinitionExpression)myTarget).getExpression() != source) return;
      }
      addPossibleOption(type, source);
      // Keeps only the source of the most recent type.
      this.source = source;
    }

    @Override
    public void processNamespace(@NotNull JSSymbolNamespace namespace, @NotNull JSEvaluateContext context, final PsiElement source) {
      processTypeEvaluationResultElement(null, namespace,source, context);
    }

    @Override
    public void processResolvedElement(@NotNull PsiElement element, @NotNull final JSEvaluationResultContext context) {
      processTypeEvaluationResultElement(null, null, element, context);
    }

    @Override
    public PsiElement getTarget() {
      return myTarget;
    }

    @Override
    public boolean execute(@NotNull PsiElement element, @NotNull ResolveState state) {
      result = element;
      return true;
    }

    /**
     * An unknown element contributes an any type and becomes the current source.
     */
    @Override
    public final void setUnknownElement(@NotNull PsiElement element) {
      addPossibleOption(JSAnyType.get(element, false), null);
      source = element;
    }

    @Contract("null, null, null, _ -> fail")
    private void processTypeEvaluationResultElement(@Nullable JSType type,
                                                    @Nullable JSSymbolNamespace namespace,
                                                    @Nullable PsiElement resolvedElement,
                                                    @NotNull JSEvaluationResultContext elementContext
    ) {
      if (myResult == null) {
        myResult = new JSTypeEvaluationResult();
      }
      myResult.addResultElement(type, namespace, resolvedElement,
                                JSEvaluationResultContext.JSEvaluationResultContextImpl.copyFrom(elementContext));
    }

    private void addPossibleOption(@NotNull JSType _type, @Nullable PsiElement source) {
      if (myResult == null) {
        myResult = new JSTypeEvaluationResult();
      }
      myResult.addType(_type, source);
    }

    @Nullable
    public final JSType getType() {
      return myResult != null ? myResult.getType() : null;
    }

    public PsiElement getSource() {
      return source;
    }

    @Nullable
    public JSTypeEvaluationResult getResult() {
      return myResult;
    }
  }

  interface HierarchyProcessor {
    boolean processNamespace(String typeName, VirtualFile file);
    boolean processClass(JSClass cls);
    boolean processObjectLiteral(JSObjectLiteralExpression literal);
  }

  public enum MatchType { COMPLETE_WITH_CONTEXT, COMPLETE, COMPLETE_NS, PARTIAL, NOMATCH}
  public enum MatchMode { Any, Strict }

  /**
   * Turns namespaces into named types, and resolved JavaScript files into their exports alias type
   * when there is one; other resolved elements are ignored.
   */
  public static abstract class TypeProcessorBase implements JSTypeProcessor {
    @Override
    public void processNamespace(@NotNull JSSymbolNamespace namespace, @NotNull JSEvaluateContext context, final PsiElement source) {
      processNamespaceAsType(this, namespace, context, source);
    }

    @Override
    public void processResolvedElement(@NotNull PsiElement element, @NotNull final JSEvaluationResultContext context) {
      if (element instanceof JSFile) {
        final JSType ecmaModule = ((JSFile)element).getExportsInnerAlias();
        if (ecmaModule != null) {
          JSTypeEvaluator.applyContextAndProcess(ecmaModule, JSEvaluateContext.fromEvaluationResultContext(context), element, this);
        }
      }
    }

    /**
     * Namespaces without a qualified name produce nothing. A source equal to the explicit type
     * marker gives an explicitly declared type source; otherwise the source is built from the
     * element and the namespace's explicit flag.
     */
    public static void processNamespaceAsType(JSTypeProcessor processor, @NotNull JSNamespace namespace, JSEvaluateContext context, PsiElement source) {
      final JSQualifiedName qName = namespace.getQualifiedName();

      if (qName != null) {
        JSTypeSource typeSource = source == JSTypeEvaluator.EXPLICIT_TYPE_MARKER_ELEMENT ?
                                      JSTypeSource.EXPLICITLY_DECLARED :
                                      JSTypeSourceFactory.createTypeSource(source, namespace.isExplicitlyDeclared());

        final JSType result = JSNamedType.createType(qName.getQualifiedName(), typeSource, namespace.getJSContext());
        processor.process(result, context, source);
      }
    }
  }

  /**
   * Ordered list of the namespaces a lookup searches, each with a relative level used as its
   * hierarchy distance.
   */
  public static class TypeInfo {
    public static class ContextLevel {
      @NotNull public final JSNamespace myNamespace;
      /**
       * 0 for the top type; Object gets MAX_POSSIBLE_RELATIVE_LEVEL and Function one less, so they
       * rank after ordinary supertypes.
       */
      public final int myRelativeLevel;
      @Nullable public final PsiFile myJSModule;

      public ContextLevel(@NotNull JSNamespace namespace, int _relativeLevel) {
        this(namespace, _relativeLevel, null);
      }

      public ContextLevel(@NotNull JSNamespace namespace, int _relativeLevel, @Nullable PsiFile jsModule) {
        myNamespace = namespace;
        myRelativeLevel = _relativeLevel;
        myJSModule = jsModule;
      }

      @Override
      public String toString() {
        return myNamespace.toString() + " ," + myRelativeLevel;
      }
    }

    /**
     * Order matters: a new non-top entry takes its level from the last entry.
     */
    @NotNull public final List<ContextLevel> myContextLevels = new ArrayList<ContextLevel>();
    /**
     * Created on the first addRecordType call; null until then.
     */
    @Nullable public Collection<JSRecordType> myRecordTypes;
    private boolean myTypeWasProcessed;

    private static int MAX_POSSIBLE_RELATIVE_LEVEL = 30;

    protected void addType(String[] qName) {
      addType(qName, false, JSContext.UNKNOWN, true);
    }

    /**
     * An empty component array adds nothing.
     */
    protected void addType(String[] qName, boolean isTopClassInHierarchy, final JSContext staticOrInstance, boolean isExplicitlyDeclared) {
      if (qName.length == 0) return;

      final JSQualifiedNameImpl name = JSQualifiedNameImpl.fromComponents(Arrays.asList(qName));
      addType(new JSNamespaceImpl(name, staticOrInstance, isExplicitlyDeclared), isTopClassInHierarchy);
    }

    public void addType(@NotNull JSNamespace namespace, boolean isTopClassInHierarchy) {
      addType(namespace, isTopClassInHierarchy, null);
    }

    public void addType(@NotNull JSNamespace namespace, boolean isTopClassInHierarchy, @Nullable PsiFile jsModule) {
      JSQualifiedName ns = namespace.getQualifiedName();
      // Namespaces without a qualified name are dropped, so a null result from addNamespace means
      // nothing was added.
      if (ns == null) return; // namespaces without a qualified name are ignored

      int relativeLevel;
      if (ns.getParent() == null && "Object".equals(ns.getName())) {
        relativeLevel = MAX_POSSIBLE_RELATIVE_LEVEL;
      } else if (ns.getParent() == null && "Function".equals(ns.getName())) {
        relativeLevel = MAX_POSSIBLE_RELATIVE_LEVEL - 1;
      } else {
        // Example: adding A as top gives 0, then B gives 1 and C gives 2; adding Object gives 30,
        // and a later non-top D gives 31.
        relativeLevel = !isTopClassInHierarchy && !myContextLevels.isEmpty() ?
                               myContextLevels.get( myContextLevels.size() - 1 ).myRelativeLevel + 1 : 0;
      }
      myContextLevels.add(new ContextLevel(namespace, relativeLevel, jsModule));
    }

    /**
     * Shared global level with a null name and level 0, so a type added after addGlobalType gets
     * level 1.
     */
    private static ContextLevel GLOBAL_CONTEXT_LEVEL = new ContextLevel(new JSNamespaceImpl(null, JSContext.UNKNOWN, true), 0);

    protected void addGlobalType() {
      myContextLevels.add(GLOBAL_CONTEXT_LEVEL);
    }

    /**
     * Object as an instance, not explicitly declared, at the maximum level.
     */
    public void addBaseObjectType() {
      JSQualifiedNameImpl name = JSQualifiedNameImpl.create("Object", null);
      JSNamespaceImpl namespace = new JSNamespaceImpl(name, JSContext.INSTANCE, false);
      myContextLevels.add(new ContextLevel(namespace, MAX_POSSIBLE_RELATIVE_LEVEL));
    }

    public boolean isEmpty() {
      return myContextLevels.isEmpty();
    }

    public void setTypeWasProcessed() {
      myTypeWasProcessed = true;
    }

    /**
     * True once any level exists or setTypeWasProcessed has run, even if no type was added.
     */
    public boolean typeWasProcessed() {
      return !myContextLevels.isEmpty() || myTypeWasProcessed;
    }

    /**
     * Only level 0 entries count, so an explicit supertype does not make the namespace explicit.
     */
    public boolean hasExplicitNamespace() {
      for(ContextLevel level:myContextLevels) {
        if (level.myRelativeLevel == 0 && level.myNamespace.isExplicitlyDeclared()) return true;
      }
      return false;
    }

    /**
     * A null namespace matches only an empty list; otherwise it needs an equal name at any level
     * with a compatible context.
     */
    public boolean hasMatchedNamespace(@Nullable JSQualifiedName ns, @NotNull final JSContext jsContext) {
      if (ns == null) {
        return myContextLevels.size() == 0;
      }

      for (ContextLevel level:myContextLevels) {
        if (ComparatorUtil.equalsNullable(ns, level.myNamespace.getQualifiedName()) &&
            jsContext.isCompatibleWith( level.myNamespace.getJSContext())) {
          return true;
        }
      }
      return false;
    }

    /**
     * Looks only at the first entry: a top-level Function or Object, ignoring case, allows any
     * property.
     */
    public boolean typeAllowAnyProperties() {
      if (isEmpty()) return false;
      final JSQualifiedName qname = myContextLevels.get(0).myNamespace.getQualifiedName();

      if (qname != null && qname.getParent() == null) {
        return "Function".equalsIgnoreCase(qname.getName()) || "Object".equalsIgnoreCase(qname.getName());
      }
      return false;
    }

    public void addRecordType(@NotNull final JSRecordType type) {
      if (myRecordTypes == null) myRecordTypes = new SmartList<JSRecordType>();
      myRecordTypes.add(type);
    }
  }

  /**
   * The constructor sets only GLOBAL or NONGLOBAL; UNKNOWN is treated like GLOBAL by
   * initCheckFileLevelAccess.
   */
  enum GlobalStatusHint {
    GLOBAL,
    NONGLOBAL,
    UNKNOWN;
  }
}
