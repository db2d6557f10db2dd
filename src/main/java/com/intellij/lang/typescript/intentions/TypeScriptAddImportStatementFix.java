/*
 * Offers a quick fix that adds an import for an unresolved TypeScript name. Candidates are found
 * by looking up the stored name in the symbol stub index within an import search scope. In JSX, an
 * external module whose unquoted name matches is added, and the list is narrowed to possible React
 * components when the context is an XML tag name. The search runs afresh in isAvailable, showHint,
 * the non-editor invoke and ImportAction.execute. One candidate is imported directly. Several open
 * a chooser popup; for that popup, module names of CommonJS library candidates are computed on a
 * pooled thread under a read action, and then the popup is posted back to the dispatch thread.
 */
package com.intellij.lang.typescript.intentions;

import com.intellij.codeInsight.daemon.impl.ShowAutoImportPass;
import com.intellij.codeInsight.hint.HintManager;
import com.intellij.codeInsight.hint.QuestionAction;
import com.intellij.codeInsight.intention.HighPriorityAction;
import com.intellij.codeInsight.navigation.NavigationUtil;
import com.intellij.codeInspection.HintAction;
import com.intellij.codeInspection.LocalQuickFixOnPsiElement;
import com.intellij.lang.injection.InjectedLanguageManager;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.flex.JSQualifiedNamedElementRenderer;
import com.intellij.lang.javascript.frameworks.react.ReactXmlExtension;
import com.intellij.lang.javascript.library.JSLibraryUtil;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.stubs.JSSymbolIndex2;
import com.intellij.lang.javascript.settings.JSApplicationSettings;
import com.intellij.lang.typescript.psi.TypeScriptAutoImportUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.application.TransactionGuard;
import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.search.PsiElementProcessor;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Bound to the start element given to the constructor; every method rereads it through
 * getStartElement, so it works on the current element.
 */
public class TypeScriptAddImportStatementFix extends LocalQuickFixOnPsiElement implements HintAction, HighPriorityAction {

  /**
   * Serves both as the key for the stub index lookup and as the name passed to addImportStatement.
   */
  private final String myName;

  public TypeScriptAddImportStatementFix(String name, @NotNull PsiElement context) {
    super(context);
    myName = name;
  }

  /**
   * Returns the family name, so the menu text and the family name are the same string.
   */
  @Nls
  @NotNull
  public String getText() {
    //noinspection ConstantConditions
    return getFamilyName();
  }

  @Nls
  @NotNull
  @Override
  public String getFamilyName() {
    //noinspection ConstantConditions
    return TypeScriptAutoImportUtil.getActionName();
  }

  /**
   * Available only while at least one candidate exists; the full index search is repeated on each
   * call.
   */
  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
    PsiElement element = getStartElement();
    Collection<JSQualifiedNamedElement> candidates = getCandidates(getReferenceName(), element);

    return !candidates.isEmpty();
  }

  /**
   * Accepts only an unqualified reference with no valid resolve result. For example, a.Foo is
   * rejected because it has a qualifier, and a bare Foo that already resolves to a valid
   * declaration is rejected too.
   */
  private static boolean checkReferenceExpressionAcceptable(JSReferenceExpression referenceExpression) {
    if (referenceExpression.getQualifier() != null) {
      return false;
    }

    ResolveResult[] results = referenceExpression.multiResolve(false);
    boolean hasValidResult = false;
    for (ResolveResult result : results) {
      if (result.isValidResult()) {
        hasValidResult = true;
        break;
      }
    }

    if (hasValidResult) {
      return false;
    }

    return true;
  }

  @NotNull
  private static Collection<JSQualifiedNamedElement> getCandidates(String name, @Nullable PsiElement element) {
    // A missing or invalidated element yields no candidates instead of failing on later PSI
    // access.
    if (element == null || !element.isValid()) {
      return Collections.emptyList();
    }
    // Elements other than reference expressions, such as JSX tag names, skip the qualifier and
    // resolve check.
    if (element instanceof JSReferenceExpression) {
      if (!checkReferenceExpressionAcceptable((JSReferenceExpression)element)) {
        return ContainerUtil.emptyList();
      }
    }
    if (name == null) {
      return Collections.emptyList();
    }

    final List<JSQualifiedNamedElement> result = ContainerUtil.newArrayList();
    final Project project = element.getProject();
    final TypeScriptAutoImportUtil.JSReferencePlaceInfo info = new TypeScriptAutoImportUtil.JSReferencePlaceInfo(element);

    // The processor always returns true, so every indexed element with this name is visited. Only
    // those that pass isAvailableForImport are kept, and each is cast to JSQualifiedNamedElement.
    StubIndex.getInstance().processElements(JSSymbolIndex2.KEY, name, project,
                                            TypeScriptAutoImportUtil.createSymbolToImportSearchScope(element, project),
                                            JSElement.class, jsElement -> {
        if (TypeScriptAutoImportUtil.isAvailableForImport(jsElement, info, project)) {
          result.add((JSQualifiedNamedElement)jsElement);
        }
        return true;
      });

    // In JSX, an external module whose unquoted name matches the tag name is a candidate too
    if (DialectDetector.isJSX(element)) {
      // Names are compared ignoring case after unquoting, so a module named "Button" in quotes
      // matches the name button. The break means at most one module is added.
      for (TypeScriptModule module: TypeScriptUtil.getAllRegularExternalModules(element.getProject(), element)) {
        String moduleName = module.getName();
        if (moduleName != null) {
          moduleName = StringUtil.unquoteString(moduleName);
          if (moduleName.equalsIgnoreCase(name)) {
            result.add(module);
            break;
          }
        }
      }
    }

    return filterByContext(element, result);
  }

  /**
   * An empty list is returned as is. Otherwise the list is filtered only when the context node is
   * an XML tag name.
   */
  private static Collection<JSQualifiedNamedElement> filterByContext(PsiElement context, Collection<JSQualifiedNamedElement> result) {
    if (result.isEmpty()) {
      return result;
    }

    if (context.getNode().getElementType() == JSTokenTypes.XML_TAG_NAME) {
      // An empty list is passed as the exact components, so the React check sees no exact matches.
      final List<PsiElement> exactComponents = ContainerUtil.emptyList();
      return result.stream().filter(el -> ReactXmlExtension.isPossibleReactComponent(el, exactComponents)).collect(Collectors.toList());
    } else {
      return result;
    }
  }

  private String getReferenceName() {
    return myName;
  }

  /**
   * Delegates to ImportAction, which may show a chooser popup instead of importing at once.
   */
  @Override
  public void invoke(@NotNull Project project, Editor editor, PsiFile file) throws IncorrectOperationException {
    new ImportAction(editor, getStartElement(), getReferenceName()).execute();
  }

  /**
   * Without an editor no choice can be offered, so the import is added only when exactly one
   * candidate exists; any other count does nothing.
   */
  @Override
  public void invoke(@NotNull Project project, @NotNull PsiFile file, @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
    Collection<JSQualifiedNamedElement> candidates = getCandidates(getReferenceName(), startElement);
    if (candidates.size() == 1) {
      TypeScriptAutoImportUtil.addImportStatement(myName, candidates.iterator().next(), startElement);
    }
  }

  /**
   * The fix does not start in a write action. ImportAction shows a popup and may do work on a
   * pooled thread, and the chosen import runs inside a command.
   */
  @Override
  public boolean startInWriteAction() {
    return false;
  }

  /**
   * Returns false when the auto-import setting is off or nothing can be imported; otherwise it
   * shows a question hint and returns true.
   */
  @Override
  public boolean showHint(@NotNull Editor editor) {
    if (!JSApplicationSettings.getInstance().isShowTypeScriptAutoImport()) {
      return false;
    }

    PsiElement element = getStartElement();

    Collection<JSQualifiedNamedElement> candidates = getCandidates(getReferenceName(), element);
    if (candidates.isEmpty()) return false;
    // The first candidate labels the hint, and the message form depends on whether there is more
    // than one candidate.
    final JSQualifiedNamedElement first = ContainerUtil.getFirstItem(candidates);
    assert first != null;

    String nameToShow = new JSQualifiedNamedElementRenderer().getElementText(first) +
                        " " +
                        JSQualifiedNamedElementRenderer.getContainerText(first);

    String message = ShowAutoImportPass.getMessage(candidates.size() > 1, nameToShow);

    // The element's range is mapped from an injected fragment to the host file, so the hint
    // offsets match the host editor.
    final TextRange range = InjectedLanguageManager
      .getInstance(element.getProject())
      .injectedToHost(element, element.getTextRange());
    HintManager.getInstance().showQuestionHint(editor, message, range.getStartOffset(), range.getEndOffset(),
                                               new ImportAction(editor, getStartElement(), getReferenceName())
    );
    return true;
  }

  /**
   * Keeps only candidates in CommonJS module files that lie under a directory named in
   * JSLibraryUtil.LIBRARY_DIR_NAMES. A file with no virtual file, or one outside such a directory,
   * is dropped.
   */
  private static Collection<JSQualifiedNamedElement> getElementsFromLibraries(Collection<JSQualifiedNamedElement> candidates, Project project) {
    return candidates.stream().filter(element -> {
      PsiFile file = element.getContainingFile();
      if (file instanceof JSFile && ((JSFile)file).isCommonJSModule()) {
        VirtualFile fileToSearch = file.getVirtualFile();
        VirtualFile virtualFile = PsiUtilCore.getVirtualFile(file);
        Pair<VirtualFile, VirtualFile>
          parentLibraryDirectory = virtualFile != null ? TypeScriptAutoImportUtil.findParentLibraryDirectory(
          project, fileToSearch, JSLibraryUtil.LIBRARY_DIR_NAMES) : null;
        return parentLibraryDirectory != null;
      }
      return false;
    }).collect(Collectors.toList());
  }

  /**
   * Created by showHint and by the editor invoke, and run when the hint is accepted. It repeats
   * the candidate search at that moment.
   */
  public static class ImportAction implements QuestionAction {
    @NotNull
    private final Editor myEditor;
    private final String myName;
    @Nullable
    private final PsiElement myStartElement;

    public ImportAction(@NotNull Editor editor, @Nullable PsiElement startElement, String name) {
      myStartElement = startElement;
      myEditor = editor;
      myName = name;
    }

    @Override
    public boolean execute() {
      // Must run on the dispatch thread, because it may show a popup directly.
      ApplicationManager.getApplication().assertIsDispatchThread();

      // Every path returns true, including a missing element or no candidates.
      if (myStartElement == null) {
        return true;
      }

      final Collection<JSQualifiedNamedElement> candidates = getCandidates(myName, myStartElement);
      if (candidates.isEmpty()) return true;
      if (candidates.size() == 1) {
        JSQualifiedNamedElement candidate = candidates.iterator().next();
        TypeScriptAutoImportUtil.addImportStatement(myName, candidate, myStartElement);
      }
      else {
        // This map is shared with the pooled task, which fills it before the popup reads it.
        Map<PsiElement, String> renderedTexts = ContainerUtil.newHashMap();
        Project project = myStartElement.getProject();
        Collection<JSQualifiedNamedElement> elementsFromLibraries = getElementsFromLibraries(candidates, project);
        PsiFile file = myStartElement.getContainingFile();
        // With no library candidates there is nothing to compute, so the popup opens at once with
        // an empty map, and the renderer falls back to the default container text.
        if (elementsFromLibraries.isEmpty()) {
          showPopup(candidates, renderedTexts);
        }
        else {
          // Module names are computed off the dispatch thread, then the popup is shown
          ApplicationManager.getApplication().executeOnPooledThread(() -> {
            ReadAction.run(() -> {
              // By the time the pooled task runs, the file or the project may be gone; the name
              // filling is then skipped.
              if (!file.isValid() || project.isDisposed() || !project.isOpen()) {
                return;
              }
              fillModuleNames(project, renderedTexts, elementsFromLibraries, file);
            });
            // After the read action has finished, the popup is posted back to the dispatch thread
            // through a transaction.
            TransactionGuard.submitTransaction(project, () -> {
              showPopup(candidates, renderedTexts);
            });
          });
        }
      }

      return true;
    }

    private void showPopup(Collection<JSQualifiedNamedElement> candidates, final Map<PsiElement, String> calculatedModules) {
      ApplicationManager.getApplication().assertIsDispatchThread();
      final JSQualifiedNamedElement[] array = candidates.toArray(new JSQualifiedNamedElement[candidates.size()]);
      final JSQualifiedNamedElementRenderer<JSQualifiedNamedElement> renderer = new JSQualifiedNamedElementRenderer<JSQualifiedNamedElement>() {
        @Override
        protected String getContainerText(JSQualifiedNamedElement element, String name) {
          // A computed module name replaces the default container text, wrapped in parentheses,
          // for example "(some-module)".
          String text = calculatedModules.get(element);
          if (!StringUtil.isEmpty(text)) {
            return "(" + text + ")";
          }

          return super.getContainerText(element, name);
        }
      };

      PsiElementProcessor<JSQualifiedNamedElement> processor = new PsiElementProcessor<JSQualifiedNamedElement>() {
        @Override
        public boolean execute(@NotNull final JSQualifiedNamedElement element) {
          // The import runs inside a command. It rechecks validity, because the PSI may change
          // while the popup is open. Returning false stops processing after the one choice.
          CommandProcessor.getInstance().executeCommand(element.getProject(), () -> {
            if (myStartElement != null && myStartElement.isValid() && element.isValid()) {
              TypeScriptAutoImportUtil.addImportStatement(myName, element, myStartElement);
            }
          }, getClass().getName(), this);
          return false;
        }
      };

      NavigationUtil.getPsiElementPopup(array, renderer, JSBundle.message("choose.class.to.import.title"), processor)
        .showInBestPositionFor(myEditor);
    }

    private static void fillModuleNames(Project project,
                                        Map<PsiElement, String> renderedText,
                                        Collection<JSQualifiedNamedElement> elementsFromLibraries,
                                        @NotNull PsiFile file) {
      // Requires read access; execute calls it inside ReadAction.run.
      ApplicationManager.getApplication().assertReadAccessAllowed();
      for (JSQualifiedNamedElement element : elementsFromLibraries) {
        Pair<String, PsiElement> nameToModule = TypeScriptAutoImportUtil.getExternalModuleName(project, element, file);
        // An element with no external module name gets no entry, so its label uses the default
        // container text.
        if (nameToModule != null) {
          renderedText.put(element, nameToModule.first);
        }
      }
    }

  }

}
