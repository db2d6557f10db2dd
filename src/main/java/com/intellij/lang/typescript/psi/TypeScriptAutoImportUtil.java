/*
 * Decides whether a TypeScript declaration can be auto-imported at a reference, and builds and
 * inserts the matching import statement. isAvailableForImport filters candidates using facts about
 * the reference captured once in JSReferencePlaceInfo, then the usage context, then export status
 * and accessibility. addImportStatement picks an import form with getImportType and computes the
 * module specifier by trying the node_modules layout, then tsconfig path mappings, then a relative
 * or root-based path. It then either merges the name into an existing ES6 import of the same
 * resolved file, or parses a new statement and places it after the last import. PSI changes run
 * inside write command actions, and addImportStatement asserts it is on the dispatch thread.
 */
package com.intellij.lang.typescript.psi;

import com.intellij.javascript.JSFileReference;
import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.ES6ElementTypes;
import com.intellij.lang.ecmascript6.psi.ES6ExportDefaultAssignment;
import com.intellij.lang.ecmascript6.psi.ES6FromClause;
import com.intellij.lang.ecmascript6.psi.ES6ImportDeclaration;
import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifier;
import com.intellij.lang.ecmascript6.psi.JSExportAssignment;
import com.intellij.lang.ecmascript6.resolve.ES6ImportHandler;
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.ecmascript6.TypeScriptQualifiedItemProcessor;
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.formatter.JSCodeStyleSettings;
import com.intellij.lang.javascript.frameworks.modules.JSExactFileReference;
import com.intellij.lang.javascript.frameworks.modules.JSModulePathSubstitution;
import com.intellij.lang.javascript.frameworks.modules.JSModulePattern;
import com.intellij.lang.javascript.frameworks.modules.JSPathMappingsUtil;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSExpressionStatement;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSNewExpression;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.JSQualifiedNameImpl;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSSourceElement;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptExportAssignment;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptImportStatement;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptInterface;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.resolve.ResolveResultSink;
import com.intellij.lang.javascript.psi.resolve.accessibility.TypeScriptModuleAccessibilityChecker;
import com.intellij.lang.javascript.settings.JSApplicationSettings;
import com.intellij.lang.typescript.TypeScriptElementTypes;
import com.intellij.lang.typescript.formatter.TypeScriptCodeStyleSettings;
import com.intellij.lang.typescript.modules.TypeScriptNodeReference;
import com.intellij.lang.typescript.resolve.TypeScriptAugmentationUtil;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfig;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigService;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.ResolveState;
import com.intellij.psi.codeStyle.CodeStyleManager;
import com.intellij.psi.search.DelegatingGlobalSearchScope;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.containers.ContainerUtil;

import java.io.File;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TypeScriptAutoImportUtil {
  /**
   * Import syntaxes the generator can emit. getImportType chooses the kind, and createImportNode
   * with getNameAccordingToImportStyle turns it into text.
   */
  enum ImportType {
    /**
     * Produces `import {Name} from '...'`; chosen for elements that carry an attribute list and
     * are exported.
     */
    SPECIFIER,
    /**
     * Produces `import Name from '...'`; the fallback kind in getImportType. When merged into an
     * existing import it becomes `default as Name`.
     */
    DEFAULT,
    /**
     * Produces `import * as Name from '...'`; chosen for non-internal TypeScript modules, whose
     * own quoted name is the specifier.
     */
    IMPORT_BINDING_ALL,
    /**
     * Produces `import Name = require('...')`; chosen when the element's container has an `export
     * =` assignment.
     */
    TS_REQUIRE_IMPORT,
    TS_NAMESPACE
  }

  /**
   * Element types of `export default ...` and `export = ...`; getExportAssignment looks only at
   * the first stubbed child of these types.
   */
  public static final TokenSet EXPORT_ASSIGNMENTS =
    TokenSet.create(ES6ElementTypes.EXPORT_DEFAULT_ASSIGNMENT, TypeScriptElementTypes.EXPORT_ASSIGNMENT);
  /**
   * Used by findExistingImport to list the ES6 import declarations that are stubbed children of
   * the target scope.
   */
  public static final TokenSet ES6_IMPORT_DECLARATION = TokenSet.create(ES6ElementTypes.IMPORT_DECLARATION);
  private static final String INDEX_FILE_D_TS = "index.d.ts";
  /**
   * Directory names findParentLibraryDirectory treats as a library root when called from
   * getExternalModuleName.
   */
  public static final String[] NODE_MODULES = {"node_modules"};

  /**
   * Facts about the reference place, computed once in the constructor so each candidate checked by
   * isAvailableForImport reuses them.
   */
  public static class JSReferencePlaceInfo {
    @NotNull
    private final PsiElement place;
    @NotNull
    private final PsiElement parent;
    @NotNull
    private final VirtualFile file;
    @Nullable
    private final PsiElement container;
    private final boolean isStrictTypeContext;

    public JSReferencePlaceInfo(@NotNull PsiElement place) {
      this.place = place;
      this.parent = place.getParent();
      // Virtual file of the original file rather than of the place's own PSI file; it is the
      // source side of the tsconfig accessibility check in isExportedElement.
      this.file = place.getContainingFile().getOriginalFile().getVirtualFile();
      // Compared in isExportedElement so that elements declared in the same top-level container as
      // the reference are rejected.
      this.container = TypeScriptPsiUtil.getTopLevelContainer(place);
      // True only for reference expressions in a strict type position; isContextAcceptable then
      // accepts classes only.
      this.isStrictTypeContext = place instanceof JSReferenceExpression && JSResolveUtil.isExprInStrictTypeContext((JSReferenceExpression)place);
    }
  }

  /**
   * Returns true if element can be imported into a file which contains JS reference
   */
  public static boolean isAvailableForImport(@NotNull JSElement elementToImport, JSReferencePlaceInfo placeInfo, @NotNull Project project) {
    assert DialectDetector.isTypeScript(elementToImport);

    final PsiElement placeElement = placeInfo.place;
    // Qualified references such as `a.b` are rejected; only a bare name can be satisfied by adding
    // an import.
    if (placeElement instanceof JSReferenceExpression && ((JSReferenceExpression)placeElement).getQualifier() != null) {
      return false;
    }

    // Both the context check and the export check must pass. A failed context check returns false
    // without running the accessibility checker or the tsconfig lookup.
    if (TypeScriptModuleAccessibilityChecker.checkElementCanBeExported(elementToImport)) {
      final boolean isClassType = elementToImport instanceof JSClass;
      if (!isContextAcceptable(elementToImport, placeInfo, isClassType)) return false;
      if (isExportedElement(project, elementToImport, isClassType, placeInfo)) return true;
    }

    return false;
  }

  public static boolean isExportedElement(Project project,
                                          PsiElement elementToImport,
                                          boolean isClassType,
                                          JSReferencePlaceInfo placeInfo) {
    // For `export var x`, the variable's parent is the var statement, so one more step reaches the
    // actual container.
    PsiElement parent = elementToImport.getParent();
    if (parent instanceof JSVarStatement) {
      parent = parent.getParent();
    }

    // A default export is accepted at once, before the container, accessibility and tsconfig
    // checks below.
    if (parent instanceof ES6ExportDefaultAssignment) {
      return true;
    }

    // The element must sit directly in a top-level container. A file counts as such a container
    // only when isCommonJSModule reports true for it.
    if (!TypeScriptPsiUtil.isTopLevelContainer(parent) || parent instanceof JSFile && !((JSFile)parent).isCommonJSModule()) return false;
    // Same container as the reference means the name is already visible, so no import is offered.
    if (parent.isEquivalentTo(placeInfo.container)) return false;

    // Declarations inside an external module augmentation are never offered.
    if (parent instanceof TypeScriptModule && TypeScriptAugmentationUtil.isExternalModuleAugmentation((TypeScriptModule)parent)) {
      return false;
    }

    TypeScriptModuleAccessibilityChecker checker = TypeScriptModuleAccessibilityChecker.INSTANCE;
    // A non-null result from the checker means the element is not accessible from the place.
    if (checker.check(placeInfo.place, elementToImport) != null) return false;

    PsiFile file = elementToImport.getContainingFile();
    VirtualFile elementVirtualFile = file.getVirtualFile();
    if (!(file instanceof JSFile)) return false;
    // When the containing file is not reported as a CommonJS module (for example the element lives
    // in a module block), the tsconfig service must also report the target file accessible from
    // the reference's file.
    if (!((JSFile)file).isCommonJSModule()) {
      if (!TypeScriptConfigService.Provider
        .isAccessible(project, placeInfo.file, elementVirtualFile)) {
        return false;
      }
    }

    // An explicit export is enough. Otherwise the element qualifies only when the container's
    // first export assignment names it, e.g. `export = Foo` for an element named Foo.
    if (ES6ImportHandler.isExported(elementToImport)) return true;
    else {
      JSExportAssignment assignment = getExportAssignment(parent, elementToImport);
      if (assignment != null && elementToImport instanceof JSElement) {
        String refName = assignment.getInitializerReference();
        // A null initializer reference falls through to false.
        if (refName != null) return refName.equals(((JSElement)elementToImport).getName());
      }
    }
    return false;
  }

  /**
   * Filters in order: TypeScript modules are never accepted here, strict type positions accept
   * classes only, and then the call or new shape of the place is checked.
   */
  public static boolean isContextAcceptable(@NotNull JSElement elementToImport, JSReferencePlaceInfo placeInfo, boolean isClassType) {
    if (elementToImport instanceof TypeScriptModule) {
      return false;
    }

    if (placeInfo.isStrictTypeContext && !isClassType) {
      return false;
    }

    if (!isElementCanBeUsedInContext(elementToImport, placeInfo, isClassType)) {
      return false;
    }

    return true;
  }

  /**
   * Uses the reference's parent. `new X()` accepts only classes. A class whose reference sits in a
   * call that is not a new expression is rejected, and interfaces are rejected in any call
   * context.
   */
  private static boolean isElementCanBeUsedInContext(@NotNull final JSElement elementToImport, @NotNull JSReferencePlaceInfo placeInfo, boolean isClassType) {
    PsiElement parentContext = placeInfo.parent;
    boolean isNewContext = parentContext instanceof JSNewExpression;
    boolean isCallContext = parentContext instanceof JSCallExpression;
    if (!isClassType && isNewContext) return false;
    if (isClassType && isCallContext && !isNewContext) return false;
    if (elementToImport instanceof TypeScriptInterface && isCallContext) return false;
    return true;
  }

  @NotNull
  public static GlobalSearchScope createSymbolToImportSearchScope(@NotNull PsiElement element, final Project project) {
    // Keeps the element's resolve scope but, under node_modules, admits only definition files.
    return new DelegatingGlobalSearchScope(JSResolveUtil.getResolveScope(element)) {
      @Override
      public boolean contains(@NotNull VirtualFile file) {
        return super.contains(file) && checkDefinitionForNodeModules(file, project);
      }
    };
  }

  /**
   * For example `node_modules/foo/index.d.ts` passes and `node_modules/foo/index.ts` fails. Files
   * outside node_modules pass whenever the wrapped scope contains them.
   */
  public static boolean checkDefinitionForNodeModules(@NotNull VirtualFile file, @NotNull Project project) {
    if(TypeScriptUtil.isUnderNodeModules(file, project)) {
      return TypeScriptUtil.isDefinitionFile(file);
    }
    return true;
  }

  /**
   * `name` is the identifier the new import binds; it is placed into the statement text unchanged.
   */
  public static void addImportStatement(String name, @NotNull final JSQualifiedNamedElement elementToImport, @NotNull PsiElement place) {
    ApplicationManager.getApplication().assertIsDispatchThread();
    Project project = place.getProject();

    JSQualifiedName qualifier = null;
    JSQualifiedName namespace = elementToImport.getNamespace();
    String externalModuleName = null;
    PsiElement externalModule = null;

    PsiElement elementContainer = TypeScriptPsiUtil.getTopLevelContainer(elementToImport);
    PsiElement placeContainer = TypeScriptPsiUtil.getTopLevelContainer(place);
    // A missing container, or the place sharing the element's container, means there is nothing to
    // import, and the method returns without changes.
    if (elementContainer == null || elementContainer.isEquivalentTo(placeContainer)) return;

    final ImportType importType = getImportType(elementToImport, elementContainer);
    // For an external module declaration, its own name is the specifier. The quotes are stripped
    // and the configured quote is applied again, so `"foo"` becomes `'foo'` when single quotes are
    // configured.
    if (importType == ImportType.IMPORT_BINDING_ALL) {
      String elementName = elementToImport.getName();
      assert elementName != null;
      externalModuleName = wrapWithQuotesFromSettings(StringUtil.unquoteString(elementName), elementToImport);
    }
    else if (namespace == null) {
      // Returns null when no strategy yields a name. Then externalModuleName and externalModule
      // both stay null.
      final Pair<String, PsiElement> moduleNameWithResolve = getExternalModuleName(project, elementToImport, place);
      if (moduleNameWithResolve != null) {
        externalModuleName = moduleNameWithResolve.first;
        externalModule = moduleNameWithResolve.second;
      }
    }
    else {
      final String topmostParent = JSQualifiedNameImpl.getTopmostParent(namespace);
      // When the outermost namespace part is a quoted module name, it becomes the specifier and a
      // qualifier is derived from the namespace. Otherwise the whole namespace is the qualifier,
      // giving `import Name = Q.Name`.
      if (StringUtil.isQuotedString(topmostParent)) {
        externalModuleName = wrapWithQuotesFromSettings(StringUtil.unquoteString(topmostParent), elementToImport);
        qualifier = ((JSQualifiedNameImpl)namespace).withoutInnermostComponent(null);
      }
      else {
        qualifier = namespace;
      }
    }

    // With a module specifier the import must go at file level. Without one, the nearest enclosing
    // TypeScript module or file is used.
    final PsiNamedElement scope = getScopeToAddImport(place, externalModuleName);

    // A merge needs the resolved target file. If an existing import resolves to it and merging is
    // enabled, the name is appended to it and the method ends there; a failed merge falls through
    // to a new statement.
    if (externalModule != null) {
      ES6ImportDeclaration possibleImport = findExistingImport(elementToImport, scope, externalModule);
      if (possibleImport != null && JSApplicationSettings.getInstance().isMergeImports()) {
        if (tryToAddImportToExistingDeclaration(project, possibleImport, name, importType)) return;
      }
    }

    // The text is built and parsed before the scope check. A parse that does not give the expected
    // statement type yields null, and nothing is inserted.
    ASTNode importNode = createImportNode(place, name, externalModuleName, importType, qualifier);
    if (importNode == null) return;
    final JSSourceElement importPsi = (JSSourceElement)importNode.getPsi();

    // The scope is null when the place has no enclosing file or module of the requested kind.
    if (scope == null) return;
    // Computed before the write action. The flag is true when the anchor is an existing import or
    // "use strict" statement, meaning insert after it.
    final Pair<Boolean, PsiElement> placeForImport = findPlaceForImport(scope);

    // The insertion runs as an undoable command limited to the place's file.
    new WriteCommandAction.Simple(project, getActionName(), new PsiFile[]{place.getContainingFile()}) {
      @Override
      protected void run() throws Throwable {
        if (placeForImport.first) {
          scope.addAfter(importPsi, placeForImport.second);
        }
        else {
          scope.addBefore(importPsi, placeForImport.second);
        }
      }
    }.execute();
  }

  /**
   * Only `export =` counts. An `export default` found first by getExportAssignment makes this
   * false.
   */
  public static boolean hasExportAssignment(@NotNull JSQualifiedNamedElement elementToImport, final PsiElement elementContainer) {
    final JSExportAssignment exportAssignment = getExportAssignment(elementContainer, elementToImport);
    return exportAssignment instanceof TypeScriptExportAssignment;
  }

  /**
   * Order matters. An external module wins first, then an `export =` in the container, then an
   * exported element with an attribute list gives SPECIFIER; everything else is DEFAULT.
   */
  public static ImportType getImportType(@NotNull JSQualifiedNamedElement elementToImport, PsiElement elementContainer) {
    if (elementToImport instanceof TypeScriptModule && !((TypeScriptModule)elementToImport).isInternal()) {
      return ImportType.IMPORT_BINDING_ALL;
    }

    if (hasExportAssignment(elementToImport, elementContainer)) {
      return ImportType.TS_REQUIRE_IMPORT;
    }

    ImportType importType = ImportType.DEFAULT;
    if (elementToImport instanceof JSAttributeListOwner) {
      final JSAttributeList attributeList = ((JSAttributeListOwner)elementToImport).getAttributeList();
      // An element whose parent is an export assignment stays DEFAULT even when it is exported.
      if (!(elementToImport.getParent() instanceof JSExportAssignment) && attributeList != null && ES6ImportHandler.isExported(elementToImport)) {
        importType = ImportType.SPECIFIER;
      }
    }
    return importType;
  }

  public static PsiNamedElement getScopeToAddImport(@NotNull PsiElement place, String externalModuleName) {
    // A specifier forces a file-level scope; otherwise the nearest TypeScript module or file is
    // used.
    return externalModuleName == null ? (PsiNamedElement)PsiTreeUtil.getParentOfType(place, JSFile.class, TypeScriptModule.class) :
           (PsiNamedElement)PsiTreeUtil.getParentOfType(place, JSFile.class);
  }

  @Nullable
  public static ASTNode createImportNode(PsiElement place, String name, String externalModuleName, ImportType importType, JSQualifiedName qualifier) {
    // Examples for name Foo: specifier './foo' with SPECIFIER gives `import {Foo} from './foo';`.
    // TS_REQUIRE_IMPORT gives `import Foo = require('./foo');`. No specifier and qualifier A.B
    // gives `import Foo = A.B.Foo;`.
    StringBuilder builder = new StringBuilder("import ");
    final Project project = place.getProject();
    IElementType expectedType;
    if (externalModuleName != null) {
      if (importType == ImportType.TS_REQUIRE_IMPORT) {
        builder.append(name).append(" = require(").append(externalModuleName).append(')');
        expectedType = TypeScriptElementTypes.IMPORT_STATEMENT;
      }
      else {
        JSCodeStyleSettings settings = TypeScriptCodeStyleSettings.getTypeScriptSettings(project);
        boolean needSpace = settings.SPACES_WITHIN_IMPORTS;
        // Writes the binding part for SPECIFIER, DEFAULT and IMPORT_BINDING_ALL, honouring the
        // spaces-within-imports setting.
        getNameAccordingToImportStyle(name, importType, builder, needSpace);
        builder.append(" from ").append(externalModuleName);
        expectedType = ES6ElementTypes.IMPORT_DECLARATION;
      }
    }
    else {
      builder.append(name).append(" = ");
      if (qualifier != null) builder.append(qualifier);
      if (qualifier != null) builder.append('.');
      builder.append(name);
      expectedType = TypeScriptElementTypes.IMPORT_STATEMENT;
    }

    // Semicolon, if any, follows the code style for the place's file.
    builder.append(JSCodeStyleSettings.getSemicolon(place.getContainingFile()));

    final ASTNode importNode = JSChangeUtil.createStatementFromText(project, builder.toString(), JavaScriptSupportLoader.TYPESCRIPT);
    // The element type check rejects text that parsed into some other kind of statement, so
    // callers receive either a statement of the expected type or null.
    if (importNode != null && importNode.getElementType() == expectedType) {
      return importNode;
    }
    return null;
  }

  /**
   * Appends only the binding. For name Foo: SPECIFIER gives `{Foo}`, or `{ Foo }` with needSpace;
   * IMPORT_BINDING_ALL gives `* as Foo`. Every other kind gives plain `Foo`.
   */
  public static void getNameAccordingToImportStyle(String name, ImportType importType, StringBuilder builder, boolean needSpace) {
    if (importType == ImportType.IMPORT_BINDING_ALL) {
      builder.append("* as ").append(name);
    }
    else {
      if (importType == ImportType.SPECIFIER) {
        builder.append('{');
        if (needSpace) builder.append(' ');
      }
      builder.append(name);
      if (importType == ImportType.SPECIFIER) {
        if (needSpace) builder.append(' ');
        builder.append('}');
      }
    }
  }

  /**
   * Compute external module name for element to import.
   * Also this method resolves target element and, if possible, returns its psi file for further use.
   */
  @Nullable
  public static Pair<String, PsiElement> getExternalModuleName(@NotNull Project project,
                                                               @NotNull JSQualifiedNamedElement elementToImport,
                                                               @NotNull PsiElement place) {
    // Three strategies are tried in order, and the first non-null name wins: node_modules layout,
    // tsconfig path mappings, then a path to the file.
    String externalModuleName = null;

    PsiFile placePsiFile = place.getContainingFile();
    final VirtualFile placeFile = placePsiFile.getVirtualFile();

    final PsiFile dstPsiFile = elementToImport.getContainingFile();
    final VirtualFile dstFile = dstPsiFile.getVirtualFile();

    // Only applies when the target lies under a node_modules directory found by walking up from
    // it, below the project base directory.
    Pair<VirtualFile, VirtualFile> libraryDirectory = findParentLibraryDirectory(project, dstFile, NODE_MODULES);
    PsiElement exportModule = null;
    if (libraryDirectory != null) {
      VirtualFile moduleDirectory = libraryDirectory.first;
      final Pair<String, VirtualFile> modules = getModuleNameUsingNodeModules(project, elementToImport, moduleDirectory, dstFile, placePsiFile);

      if (modules != null) {
        externalModuleName = modules.first;
        VirtualFile file = modules.second;
        if (file != null) {
          exportModule = PsiManager.getInstance(project).findFile(file);
        }
      }
    }

    // Path mappings need a tsconfig that applies to the place's file. Without one, the config
    // passed to the fallback is null.
    if (externalModuleName == null) {
      final TypeScriptConfig configFile = TypeScriptConfigUtil.getConfigForPsiFile(placePsiFile);
      if (configFile != null) {
        Pair<String, VirtualFile> mappings = getModuleNameUsingPathMappings(project, configFile, placePsiFile, dstFile, elementToImport);
        if (mappings != null) {
          externalModuleName = mappings.first;
          VirtualFile file = mappings.second;
          if (file != null) {
            exportModule = PsiManager.getInstance(project).findFile(file);
          }
        }
      }

      if (externalModuleName == null) {
        // Last resort. A null here makes the whole method return null, and no import is built.
        externalModuleName = getExternalModuleNameForFile(configFile, project, placeFile, dstFile);
        if(externalModuleName == null) {
          return null;
        }
        exportModule = dstPsiFile;
      }
    }

    // Suffixes are trimmed in this order. For example "./lib/foo.d.ts" loses ".d.ts" first and
    // becomes "./lib/foo"; trimming ".ts" first would have left "./lib/foo.d".
    externalModuleName = StringUtil.trimEnd(externalModuleName, ".d.ts");
    externalModuleName = StringUtil.trimEnd(externalModuleName, ".ts");
    externalModuleName = StringUtil.trimEnd(externalModuleName, ".tsx");

    // Quotes are added only after trimming, so the suffix checks see the bare path.
    externalModuleName = wrapWithQuotesFromSettings(externalModuleName, elementToImport);

    return Pair.create(externalModuleName, exportModule);
  }

  @NotNull
  private static String wrapWithQuotesFromSettings(String externalModuleName, @NotNull JSQualifiedNamedElement context) {
    // Quote character taken from the JavaScript code style settings for the element.
    final String quote = JSCodeStyleSettings.getQuote(context);
    return quote + externalModuleName + quote;
  }

  @Nullable
  private static String getExternalModuleNameForFile(@Nullable TypeScriptConfig configFile,
                                                     @NotNull  Project project,
                                                     @NotNull  VirtualFile placeFile,
                                                     @NotNull VirtualFile dstFile) {
    // With absolute paths enabled, the path is relative to the tsconfig directory when that config
    // includes the target, else to the place's content root. For example root /p and target
    // /p/src/a.ts give "src/a.ts", with no "./" prefix.
    if (JSApplicationSettings.getInstance().isUseAbsoluteConfigPath()) {
      VirtualFile rootFile = null;
      if (configFile != null && TypeScriptConfigService.Provider.isConfigInclude(project, dstFile, configFile)) {
        rootFile = configFile.getConfigFile().getParent();
      }
      if (rootFile == null) {
        rootFile = ProjectRootManager.getInstance(project).getFileIndex().getContentRootForFile(placeFile, true);
      }
      if (rootFile != null) {
        return VfsUtil.getPath(rootFile, dstFile, '/');
      }
    }

    // Relative path from the place file to the target; null when none can be computed, which makes
    // getExternalModuleName give up.
    String externalModuleName = VfsUtil.getPath(placeFile, dstFile, '/');
    if (externalModuleName == null) return null;

    // A path not starting with "." or the separator gets "./", so "foo/bar.ts" becomes
    // "./foo/bar.ts" while "../x.ts" is kept.
    if (!externalModuleName.startsWith(".") && !externalModuleName.startsWith(File.separator)) {
      externalModuleName = "./" + externalModuleName;
    }
    return externalModuleName;
  }

  public static Pair<String, VirtualFile> getModuleNameUsingPathMappings(@NotNull Project project,
                                                                         @NotNull TypeScriptConfig file,
                                                                         @NotNull PsiFile placePsiFile,
                                                                         @NotNull VirtualFile dstFile, @NotNull JSQualifiedNamedElement elementToImport) {
    // Mappings are resolved against baseUrl, so without it no mapping is tried and null is
    // returned.
    VirtualFile baseUrl = file.getBaseUrl();
    if (baseUrl == null) return null;
    Pair<String, VirtualFile> currentMapping = null;
    // Every non-empty pattern and mapping pair is tried, and shouldUseNewMapping keeps the best
    // result seen so far.
    for (JSModulePathSubstitution substitution : file.getPaths()) {
      String pattern = substitution.getPattern();
      if (StringUtil.isEmpty(pattern)) continue;
      for (String mapping : substitution.getMappings()) {
        if (StringUtil.isEmpty(mapping)) continue;
        Pair<String, VirtualFile> possibleMapping = getModuleNameForMapping(project, baseUrl, dstFile, pattern, mapping, placePsiFile, elementToImport);
        if (possibleMapping != null && shouldUseNewMapping(currentMapping, possibleMapping)) {
          currentMapping = possibleMapping;
        }
      }
    }
    return currentMapping;
  }

  private static boolean shouldUseNewMapping(@Nullable Pair<String, VirtualFile> oldMapping, @NotNull Pair<String, VirtualFile> newMapping) {
    if (oldMapping == null) return true;
    return newMapping.first.length() > oldMapping.first.length();
  }

  @Nullable
  private static Pair<String, VirtualFile> getModuleNameForMapping(@NotNull Project project,
                                                                   @NotNull VirtualFile baseUrl,
                                                                   @NotNull VirtualFile dstFile,
                                                                   @NotNull String pattern,
                                                                   @NotNull String mapping,
                                                                   @NotNull PsiFile placePsiFile,
                                                                   @NotNull JSQualifiedNamedElement elementToImport) {
    // Separators are normalized to '/' so the star and slash searches below work for mappings
    // written with backslashes.
    mapping = FileUtil.toSystemIndependentName(mapping);
    int starIndex = mapping.indexOf("*");
    // Patterns shorter than two characters, such as "*", are ignored.
    if (pattern.length() < 2) return null; //skip shortcuts
    // An exact mapping resolves to a file or directory under baseUrl. The pattern itself is the
    // specifier, and the target must be that file or lie inside its directory.
    if (starIndex < 0) { //non-dynamic path
      VirtualFile pathFile = getPossibleFileWithExtension(baseUrl, mapping);
      if (pathFile == null) return null;
      VirtualFile file = checkSymbolAndGetFile(project, dstFile, pathFile, placePsiFile, elementToImport, true);
      return file == null ? null : Pair.create(pattern, file);
    }
    else {
      String firstPart = mapping.substring(0, starIndex); //everything before star
      int separatorIndex = firstPart.lastIndexOf('/');
      VirtualFile startDirectory = baseUrl;
      boolean hasSeparatorInFirstPart = separatorIndex >= 0;
      if (hasSeparatorInFirstPart) startDirectory = JSPathMappingsUtil.getPathRelativeBaseUrl(baseUrl, firstPart.substring(0, separatorIndex));
      if (startDirectory == null) return null;
      // Chain from the target file up to, but excluding, startDirectory; it is empty when the
      // target is not under startDirectory.
      List<VirtualFile> parents = collectParents(dstFile, startDirectory);
      if (parents.isEmpty()) return null;
      String partOfString = mapping.substring(hasSeparatorInFirstPart ? separatorIndex : 0);
      // Reversed so the outermost directory is checked first. The shortest path that exports the
      // symbol is returned, e.g. a package directory before the file inside it.
      for (VirtualFile pathFile : ContainerUtil.reverse(parents)) {
        // The path is relative to startDirectory and gets a leading "/" when partOfString kept the
        // slash, so both strings align for matching.
        String stringToCheckPattern = VfsUtil.getPath(startDirectory, pathFile, '/');
        if (StringUtil.isEmpty(stringToCheckPattern)) continue;
        JSModulePattern pathSubstitution = JSPathMappingsUtil.createPatternForString(partOfString);
        Pair<JSModulePattern, String> matchedStar =
          JSPathMappingsUtil.findMaxElementByPaths((hasSeparatorInFirstPart ? "/" : "") + stringToCheckPattern,
                                                   ContainerUtil.createMaybeSingletonList(pathSubstitution));
        if (matchedStar == null) continue;

        VirtualFile file =
          checkSymbolAndGetFile(project, dstFile, pathFile, placePsiFile, elementToImport, false);
        if (file != null) return Pair.create(pattern.replace("*", matchedStar.second), file);
      }
      return null;
    }
  }


  /**
   * For target /b/src/a/x.ts and start /b/src the result is [x.ts, a]. It is an empty list when
   * startDirectory is not an ancestor of the target.
   */
  @NotNull
  private static List<VirtualFile> collectParents(@NotNull VirtualFile dstFile, VirtualFile startDirectory) {
    List<VirtualFile> parents = ContainerUtil.newArrayList(dstFile);
    boolean hasParent = false;
    for (VirtualFile parent = dstFile.getParent(); parent != null; parent = parent.getParent()) {
      if (startDirectory.equals(parent)) {
        hasParent = true;
        break;
      }
      parents.add(parent);
    }
    if (!hasParent) return ContainerUtil.emptyList();
    return parents;
  }

  /**
   * A directory is first resolved as an npm package entry file. With checkNested the candidate
   * must contain the target, and in every case the symbol must be exported from the candidate.
   */
  private static VirtualFile checkSymbolAndGetFile(Project project,
                                                   @NotNull VirtualFile dstFile,
                                                   VirtualFile pathFile,
                                                   @NotNull PsiFile placePsiFile,
                                                   @NotNull JSQualifiedNamedElement elementToImport,
                                                   boolean checkNested) {
    if (pathFile.isDirectory()) {
      VirtualFile possibleFile = resolveAsNpmPackage(project, pathFile);
      if (possibleFile == null) return null;
      pathFile = possibleFile;
    }
    if (!checkNested || isFromNestedDirectory(pathFile, dstFile)) {
      return checkSymbolInFile(project, pathFile, elementToImport, placePsiFile) ? pathFile : null;
    }
    return null;
  }

  private static VirtualFile resolveAsNpmPackage(@NotNull Project project, @NotNull VirtualFile pathFile) {
    return JSExactFileReference.resolveForNpmPackages(pathFile, new TypeScriptNodeReference.TypeScriptNodeModuleDirectorySearchProcessor(project), false);
  }

  /**
   * A file candidate is compared through its parent directory, so /lib/index.d.ts accepts the
   * target /lib/sub/x.ts.
   */
  private static boolean isFromNestedDirectory(VirtualFile pathFile, VirtualFile dstFile) {
    if (pathFile.equals(dstFile)) return true;
    if (!pathFile.isDirectory()) {
      pathFile = pathFile.getParent();
    }
    return VfsUtilCore.isAncestor(pathFile, dstFile, false);
  }

  /**
   * A mapping already ending in a TypeScript extension is used as is. Otherwise each extension is
   * appended in turn and the first existing file wins; failing that, the plain path, possibly a
   * directory, is returned.
   */
  private static VirtualFile getPossibleFileWithExtension(@NotNull VirtualFile baseUrl, @NotNull String mapping) {
    if (JSFileReference.findExtension(mapping, TypeScriptUtil.TYPESCRIPT_EXTENSIONS) != null) {
      return JSPathMappingsUtil.getPathRelativeBaseUrl(baseUrl, mapping);
    }
    else {
      for (String extension : TypeScriptUtil.TYPESCRIPT_EXTENSIONS) {
        VirtualFile possibleFile = JSPathMappingsUtil.getPathRelativeBaseUrl(baseUrl, mapping + extension);
        if (possibleFile != null) return possibleFile;
      }
    }
    return JSPathMappingsUtil.getPathRelativeBaseUrl(baseUrl, mapping);
  }

  @Nullable
  public static Pair<String, VirtualFile> getModuleNameUsingNodeModules(@NotNull Project project,
                                                                        @NotNull JSQualifiedNamedElement elementToImport,
                                                                        @NotNull VirtualFile moduleDirectory,
                                                                        @NotNull VirtualFile dstFile,
                                                                        @NotNull PsiFile placePsiFile) {

    VirtualFile current = moduleDirectory;
    String name;
    VirtualFile nodeModulesDirectory = null;
    // The module directory itself may be "@types", in which case names are computed relative to
    // it.
    VirtualFile directoryToCalcModuleName = "@types".equals(current.getName()) ? current : null;
    while (current != null) {
      current = current.getParent();
      name = current.getName();

      if ("@types".equals(name)) {
        directoryToCalcModuleName = current;
      }
      else if ("node_modules".equals(current.getName())) {
        nodeModulesDirectory = current;
        break;
      }
    }

    if (nodeModulesDirectory == null) return null;
    if (directoryToCalcModuleName == null) directoryToCalcModuleName = nodeModulesDirectory;
    VirtualFile parentOfNodeModules = nodeModulesDirectory.getParent();

    final VirtualFile placeFile = placePsiFile.getVirtualFile();
    // The place must be strictly inside the directory holding node_modules; otherwise null is
    // returned and the path-mapping strategy runs.
    if (!VfsUtilCore.isAncestor(parentOfNodeModules, placeFile, true)) return null;

    // Candidates are the module directory plus every directory between it and the target, and the
    // target itself.
    List<VirtualFile> elements = ContainerUtil.newArrayList(collectParents(dstFile, moduleDirectory));
    elements.add(moduleDirectory);

    // The module directory is tried first. For node_modules/@types/foo resolving to a definition
    // that exports the symbol, the name is "foo".
    for (VirtualFile file : ContainerUtil.reverse(elements)) {
      VirtualFile candidate =
        checkSymbolAndGetFile(project, dstFile, file, placePsiFile, elementToImport, false);
      // Only definition files are accepted as candidates here.
      if (candidate != null && TypeScriptUtil.isDefinitionFile(candidate)) {
        return Pair.create(VfsUtil.getPath(directoryToCalcModuleName, file, '/'), candidate);
      }
    }

    // Fallback path to the target itself, e.g. "foo/lib/x.d.ts"; getExternalModuleName trims the
    // extension afterwards.
    return Pair.create(VfsUtil.getPath(directoryToCalcModuleName, dstFile, '/'), dstFile);
  }

  public static boolean checkSymbolInFile(@NotNull Project project,
                                          @NotNull VirtualFile virtualFile,
                                          @NotNull JSQualifiedNamedElement elementToImport,
                                          @NotNull PsiFile placePsiFile) {
    PsiFile possiblePsiFile = PsiManager.getInstance(project).findFile(virtualFile);
    // Non-JavaScript or TypeScript PSI, or no PSI at all, means the symbol is treated as not
    // found.
    if (!(possiblePsiFile instanceof JSFile)) return false;
    JSFile file = (JSFile)possiblePsiFile;
    return checkSymbolInModule(elementToImport, placePsiFile, file);
  }

  public static boolean checkSymbolInModule(@NotNull JSQualifiedNamedElement elementToImport,
                                            @NotNull PsiFile placePsiFile,
                                            @NotNull JSElement module) {
    // Resolves the element's qualified name among the module's exports as seen from the place
    // file. A null qualified name gives false.
    String name = elementToImport.getQualifiedName();
    if (name == null) return false;
    final ResolveResultSink sink = new ResolveResultSink(placePsiFile, name);
    TypeScriptQualifiedItemProcessor<ResolveResultSink> processor = new TypeScriptQualifiedItemProcessor<ResolveResultSink>(sink, placePsiFile);
    ES6PsiUtil.processExportDeclarationInScope(module, processor, ResolveState.initial(), null, placePsiFile);
    ResolveResult[] results = sink.getResultsAsResolveResults();
    for (ResolveResult result : results) {
      PsiElement element = result.getElement();
      if (element == null) continue;
      // True only when some resolved export is the very same element, not merely one with the same
      // name.
      if (element.isEquivalentTo(elementToImport)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Walks up from the file's directory until the project base directory is reached.
   * Returns the module directory and the matching library directory, or null.
   */
  @Nullable
  public static Pair<VirtualFile, VirtualFile> findParentLibraryDirectory(@NotNull Project project,
                                                                          @NotNull VirtualFile dstFile,
                                                                          String[] directories) {
    VirtualFile currentDirectory = dstFile.getParent();
    VirtualFile prevDirectory = null;
    VirtualFile prevDirectoryWithPackageJson = null;
    VirtualFile stopDir = project.getBaseDir();
    // The walk ends at the project base directory without checking its name, so a matching
    // directory at or above it is not found.
    while (currentDirectory != null && !stopDir.equals(currentDirectory)) {
      if (ArrayUtil.contains(currentDirectory.getName(), directories)) {
        // The module is the outermost directory below the library directory that has a
        // package.json, else its direct child. For node_modules/foo/lib/x.d.ts with package.json
        // only in foo, the module is foo.
        VirtualFile module = prevDirectoryWithPackageJson == null ? prevDirectory : prevDirectoryWithPackageJson;
        return Pair.create(module, currentDirectory);
      }
      if (null != currentDirectory.findChild("package.json")) {
        prevDirectoryWithPackageJson = currentDirectory;
      }
      prevDirectory = currentDirectory;
      currentDirectory = currentDirectory.getParent();
    }
    return null;
  }

  @Nullable
  private static JSExportAssignment getExportAssignment(@Nullable PsiElement module, @NotNull PsiElement elementToImport) {
    if (module == null) {
      return null;
    }
    // Only the first export assignment among the stubbed children is considered.
    PsiElement[] children = JSResolveUtil.getStubbedChildren(module, EXPORT_ASSIGNMENTS);
    PsiElement element = ArrayUtil.getFirstElement(children);
    return element instanceof JSExportAssignment ? (JSExportAssignment)element : null;
  }

  /**
   * Finds the anchor for a new import: after the last import statement, or before the first significant child
   */
  @NotNull
  private static Pair<Boolean, PsiElement> findPlaceForImport(@NotNull PsiElement scope) {
    PsiElement currentChild = scope.getFirstChild();

    // Inside a module block the scan starts after the opening brace, skipping the module header.
    if (scope instanceof TypeScriptModule) {
      final ASTNode lBrace = scope.getNode().findChildByType(JSTokenTypes.LBRACE);
      if (lBrace != null) {
        //noinspection ConstantConditions
        currentChild = lBrace.getPsi().getNextSibling();
      }
    }

    PsiElement lastImport = null;
    // Leading whitespace and comments are skipped. Imports and "use strict" statements update the
    // anchor, and any other element before the first import stops the scan. Once an import has
    // been seen the scan continues to the end, so the anchor is the last import anywhere in the
    // scope.
    while (currentChild != null) {
      if (currentChild instanceof TypeScriptImportStatement || currentChild instanceof ES6ImportDeclaration ||
          isUseStrictStatement(currentChild)) {
        lastImport = currentChild;
      }
      else if (lastImport == null && !(currentChild instanceof PsiWhiteSpace) && !(currentChild instanceof PsiComment)) {
        break;
      }

      currentChild = currentChild.getNextSibling();
    }

    // Example: `"use strict"; const x = 1;` gives (true, the "use strict" statement). With no
    // import the first significant child, possibly null, is returned with false, meaning insert
    // before it.
    return Pair.create(lastImport != null, lastImport != null ? lastImport : currentChild);
  }

  private static boolean isUseStrictStatement(PsiElement currentChild) {
    if (currentChild instanceof JSExpressionStatement) {
      JSExpression expression = ((JSExpressionStatement)currentChild).getExpression();
      if (expression instanceof JSLiteralExpression) {
        JSLiteralExpression literal = (JSLiteralExpression)expression;
        // Matches an expression statement whose literal value is exactly "use strict".
        return "use strict".equals(literal.getValue());
      }
    }
    return false;
  }

  private static ES6ImportDeclaration findExistingImport(@NotNull JSQualifiedNamedElement elementToImport,
                                                         @NotNull PsiElement placeModule,
                                                         @NotNull PsiElement module) {
    // Existing imports are matched by resolving their from clause, and the first one that resolves
    // to the target file is returned.
    PsiElement[] declarations = JSResolveUtil.getStubbedChildren(placeModule, ES6_IMPORT_DECLARATION);
    for (PsiElement declaration : declarations) {
      if (!(declaration instanceof ES6ImportDeclaration)) continue;
      ES6ImportDeclaration es6Import = (ES6ImportDeclaration)declaration;

      ES6FromClause clause = es6Import.getFromClause();
      if (clause == null) continue;

      final Collection<PsiElement> resolvedElements = clause.resolveReferencedElements();
      if (resolvedElements.contains(module)) {
        return es6Import;
      }
    }
    return null;
  }

  private static boolean tryToAddImportToExistingDeclaration(Project project, @NotNull ES6ImportDeclaration declaration, String name, ImportType type) {
    ES6ImportSpecifier[] specifiers = declaration.getImportSpecifiers();
    // Only imports with named specifiers can take another one, so a default or namespace-only
    // import yields false and a new statement is created.
    if (specifiers.length == 0) return false;
    final ES6ImportSpecifier lastSpecifier = ArrayUtil.getLastElement(specifiers);
    assert lastSpecifier != null;
    final ASTNode lastSpecifierNode = lastSpecifier.getNode();
    if (lastSpecifierNode == null) return false;

    // A throwaway `import {Name,}` statement is parsed only to obtain a specifier node and a comma
    // node; DEFAULT becomes `default as Name`.
    StringBuilder builder = new StringBuilder("import {");
    if(type == ImportType.DEFAULT) {
      builder.append("default as ");
    }
    builder.append(name);
    builder.append(",}");

    final ASTNode importNode = JSChangeUtil.createStatementFromText(project, builder.toString(), JavaScriptSupportLoader.TYPESCRIPT);
    if (importNode == null) return false;
    final ASTNode specifierToInsertNode = importNode.findChildByType(ES6ElementTypes.IMPORT_SPECIFIER);
    if (specifierToInsertNode == null) return false;
    final ASTNode commaNode = importNode.findChildByType(JSTokenTypes.COMMA);
    assert commaNode != null;

    new WriteCommandAction.Simple(project, getActionName(), new PsiFile[]{declaration.getContainingFile()}) {
      @Override
      protected void run() throws Throwable {
        // The comma goes after the last specifier and the new specifier after the comma. The
        // reformat then applies spacing, so `{A}` plus B reads like `{A, B}`.
        final PsiElement anchor = declaration.addAfter(commaNode.getPsi(), lastSpecifier);
        declaration.addAfter(specifierToInsertNode.getPsi(), anchor);

        final CodeStyleManager codeStyleManager = CodeStyleManager.getInstance(project);
        codeStyleManager.reformat(declaration);
      }
    }.execute();

    return true;
  }

  public static String getActionName() {
    // Localized command name shared by both insertion paths.
    return JSBundle.message("ts.add.import.statement.family.name");
  }
}
