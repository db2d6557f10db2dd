/*
 * Flags JavaScript import sources and require() string arguments that name npm packages which are
 * either not installed or installed but not listed in any project package.json. The visitor picks
 * out ES6 from clauses and require calls, then passes the element, its text and a callback to
 * check. The callback decides, for one module root directory, whether the reference resolves from
 * there. check discards relative paths, names that cannot be npm packages, core modules and
 * packages being installed. It then walks the project's non-library package.json files and records
 * whether any of them lists the module and whether the callback succeeds for any root; those two
 * flags choose the warning and its quick fixes.
 */
package com.intellij.lang.javascript.modules;

import com.intellij.codeHighlighting.HighlightDisplayLevel;
import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.javascript.JSModuleBaseReference;
import com.intellij.javascript.nodejs.library.NodeJsCoreLibraryManager;
import com.intellij.lang.ecmascript6.psi.ES6FromClause;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.inspections.JSInspection;
import com.intellij.lang.javascript.library.JSLibraryUtil;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.FilenameIndex;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NpmUsedModulesInstalledInspection extends JSInspection {

  /**
   * Shared dependency tracker; check consults it to skip modules whose installation is still in
   * progress.
   */
  private final PackageJsonDocumentDependencies myPackageJsonDocumentDependencies = PackageJsonDocumentDependencies.getInstance();

  @NotNull
  @Override
  protected PsiElementVisitor createVisitor(final ProblemsHolder holder, final LocalInspectionToolSession session) {
    return new JSElementVisitor() {

      @Override
      public void visitES6FromClause(ES6FromClause fromClause) {
        if (!DialectDetector.isJavaScript(fromClause)) {
          return;
        }
        // The callback never uses the module root: the clause counts as installed when any of its
        // references resolves to a valid element.
        check(fromClause, fromClause.getReferenceText(), holder, session, moduleRoot -> {
          boolean anyResolved = false;
          for (PsiReference reference : fromClause.getReferences()) {
            if (resolved(reference)) {
              anyResolved = true;
            }
          }
          return anyResolved;
        });
      }

      @Override
      public void visitJSCallExpression(JSCallExpression call) {
        if (!DialectDetector.isJavaScript(call.getContainingFile())) {
          return;
        }
        // Taken here because the require callback below needs the project for
        // NodeModuleUtil.canBeRequired.
        Project project = session.getFile().getProject();
        if (!call.isRequireCall()) {
          return;
        }
        // require calls are checked only in files associated with the Node core library.
        if (!NodeJsCoreLibraryManager.isAssociatedWithNodeCoreLibrary(session.getFile())) {
          return;
        }
        // Only the first argument is examined, and only when it is a string literal; computed
        // paths are not checked.
        JSExpression argument = call.getArguments()[0];
        if (argument instanceof JSLiteralExpression) {
          final JSModuleBaseReference reference = getNodeModuleReference(argument);
          // Without a module reference there is nothing to resolve, so nothing is reported.
          if (reference == null) return;

          // The quotes are stripped, so 'lodash' is checked as lodash. The callback reports
          // installed only when the reference resolves to a valid element in a JavaScript file
          // type that canBeRequired accepts from the given module root.
          check(argument, StringUtil.unquoteString(argument.getText()), holder, session, moduleRoot -> {
            PsiElement resolve = reference.resolve();
            if (resolve != null && resolve.isValid()) {
              VirtualFile file = resolve.getContainingFile().getVirtualFile();
              if (!DialectDetector.JAVASCRIPT_FILE_TYPES.contains(file.getFileType())) {
                return false;
              }
              return NodeModuleUtil.canBeRequired(project, moduleRoot, resolve.getContainingFile(), true) != null;
            }
            return false;
          });
        }
      }

      // Returns the first JSModuleBaseReference among the argument's references, or null when
      // there is none.
      private JSModuleBaseReference getNodeModuleReference(JSExpression argument) {
        PsiReference[] references = argument.getReferences();

        for (PsiReference reference : references) {
          if (reference instanceof JSModuleBaseReference) {
            return (JSModuleBaseReference)reference;
          }
        }
        return null;
      }
    };
  }

  @Nls
  @NotNull
  public String getDisplayName() {
    return "Check require() reference";
  }

  @NotNull
  public HighlightDisplayLevel getDefaultLevel() {
    return HighlightDisplayLevel.WEAK_WARNING;
  }


  private void check(@Nullable PsiElement element,
                     @Nullable String referenceText,
                     ProblemsHolder holder,
                     LocalInspectionToolSession session,
                     @NotNull Processor<VirtualFile> resolver) {
    // A missing element or missing text produces no problem.
    if (referenceText == null || element == null) {
      return;
    }

    referenceText = referenceText.trim();
    // For example, "./lib/util" and "../x" stop here.
    if (referenceText.startsWith("./") || referenceText.startsWith("../")) {
      // relative paths do not refer to npm modules
      return;
    }

    String moduleName = getModuleName(referenceText);

    // This also filters out the empty name that getModuleName returns for a path that is empty or
    // starts with '/'.
    if (notInstallableModuleName(moduleName)) {
      return;
    }

    if (NodeJsCoreLibraryManager.isCoreModuleName(moduleName)) {
      return;
    }
    // A second lookup by file, which also skips names that resolve to a core module file even
    // though isCoreModuleName did not match them.
    VirtualFile coreModule = NodeJsCoreLibraryManager.getInstance(holder.getProject()).findCoreModuleFileByName(moduleName);
    if (coreModule != null) {
      return;
    }
    if (myPackageJsonDocumentDependencies.isBeingInstalled(moduleName)) {
      return;
    }
    Collection<VirtualFile> packageJsonFiles = FilenameIndex.getVirtualFilesByName(element.getProject(),
                                                                                   "package.json",
                                                                                   GlobalSearchScope.projectScope(element.getProject()));

    // Keeps only package.json files that JSLibraryUtil does not treat as probable library files.
    packageJsonFiles = ContainerUtil.filter(packageJsonFiles, file -> !JSLibraryUtil.isProbableLibraryFile(file));

    boolean inPackageJson = false;
    boolean isInstalled = false;

    if (!packageJsonFiles.isEmpty()) {
      // Both flags stay set once raised, so a module listed in one package.json and resolving from
      // another file's root still counts as fine; the loop returns as soon as both hold.
      for (VirtualFile packageJsonFile : packageJsonFiles) {

        VirtualFile moduleRoot = packageJsonFile.getParent();
        if (moduleRoot == null || !packageJsonFile.isValid()) continue;

        boolean notInPackageJson = moduleNotInPackageJson(holder.getProject(), moduleName, packageJsonFile);
        if (!notInPackageJson) {
          inPackageJson = true;
        }
        if (resolver.process(moduleRoot)) {
          isInstalled = true;
        }
        if (inPackageJson && isInstalled) {
          return;
        }
      }
    }

    // With no usable package.json, resolution is tried once from the project base directory.
    if (!isInstalled && packageJsonFiles.isEmpty()) {
      isInstalled = resolver.process(element.getProject().getBaseDir());
    }
    // With no package.json an installed module has nowhere to be recorded, so nothing is reported.
    if (packageJsonFiles.isEmpty() && isInstalled) {
      return;
    }

    // Installed but unlisted gives a warning whose two fixes record the module in a package.json.
    if (isInstalled) {
      if (!inPackageJson) {
        holder.registerProblem(element,
                               JSBundle.message("npm.modules.inspection.content.of.require.not.in.dependencies.warning"),
                               ProblemHighlightType.GENERIC_ERROR_OR_WARNING,
                               new RecordModuleIntoDepPackageJsonQuickFix(moduleName, packageJsonFiles),
                               new RecordModuleIntoDevPackageJsonQuickFix(moduleName, packageJsonFiles));
      }
    }
    else {
      // The first two install fixes are added only when no package.json lists the module, and the
      // fourth only when a package.json exists. With no package.json this yields three fixes; a
      // listed module yields two; an unlisted one with manifests yields four.
      List<LocalQuickFix> fixes = new ArrayList<>();
      if (!inPackageJson) {
        fixes.add(new InstallNodeModuleQuickFix(moduleName, true, false, false, packageJsonFiles));
        fixes.add(new InstallNodeModuleQuickFix(moduleName, true, false, true, packageJsonFiles));
      }
      fixes.add(new InstallNodeModuleQuickFix(moduleName, false, false, false, packageJsonFiles));
      if (!packageJsonFiles.isEmpty()) {
        fixes.add(new InstallNodeModuleQuickFix(moduleName, false, true, false, packageJsonFiles));
      }
      holder.registerProblem(element,
                             JSBundle.message("npm.modules.inspection.content.of.require.module.not.installed.warning"),
                             ProblemHighlightType.GENERIC_ERROR_OR_WARNING,
                             fixes.toArray(new LocalQuickFix[fixes.size()]));
    }
  }

  /**
   * True only when the reference resolves to an element that is still valid.
   */
  private static boolean resolved(@NotNull final PsiReference reference) {
    PsiElement element = reference.resolve();
    if (element == null || !element.isValid()) {
      return false;
    }
    return true;
  }

  @NotNull
  public static String getModuleName(@NotNull String text) {
    String path = StringUtil.unquoteString(text);
    final String[] strings = path.split("/");
    if (strings.length > 1) {
      if (strings[0].startsWith("@")) {
        return strings[0] + "/" + strings[1];
      }
      else {
        return strings[0];
      }
    }
    return strings.length == 0 ? "" : strings[0];
  }


  public static boolean notInstallableModuleName(@NotNull String moduleName) {
    if (StringUtil.isEmptyOrSpaces(moduleName)) {
      return true;
    }


    boolean haveNamePartInWord = false;
    for (int i = 0; i < moduleName.length(); i++) {
      char ch = moduleName.charAt(i);
      if (ch == '@' && i > 0) {
        return true;
      }
      boolean namePart = Character.isLetterOrDigit(ch) || ch == '_' || ch == '-' || ch == '@';
      // Raised once any character belongs to a name, so a single letter among the dots is enough.
      haveNamePartInWord |= namePart;
      if(!namePart && ch != '.' && ch != '/') {
        return true;
      }
    }
    return !haveNamePartInWord;
  }

  /**
   * True only when dependency data exists for the file and the name is absent from dependencies,
   * devDependencies and optionalDependencies. When no data is available it returns false, so check
   * treats the module as listed.
   */
  public static boolean moduleNotInPackageJson(Project project, String name, VirtualFile packageJsonFile) {
    PackageJsonDocumentDependencies.Dependencies dependencies = PackageJsonDocumentDependencies.getInstance().getForFile(project, packageJsonFile);
    if (dependencies != null) {
      return !dependencies.getDependencies().containsKey(name)
             && !dependencies.getDevDependencies().containsKey(name)
             && !dependencies.getOptionalDependencies().containsKey(name);
    }
    return false;
  }
}
