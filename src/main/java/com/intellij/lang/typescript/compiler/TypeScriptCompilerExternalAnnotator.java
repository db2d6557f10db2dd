/*
 * Runs TypeScript compiler checking as an external annotator in the platform's three phases.
 * collectInformation gathers a snapshot of the file and the editor state, or returns null to skip
 * the file. doAnnotate sends that snapshot to the compiler service and waits up to 30 seconds for
 * results, first saving all documents if a config file had unsaved edits. apply keeps only the
 * results for this file, maps their line and column positions to offsets, creates error or warning
 * annotations, and reports the errors as problems for the file.
 */
package com.intellij.lang.typescript.compiler;

import com.intellij.codeInsight.daemon.impl.HighlightInfo;
import com.intellij.codeInsight.problems.ProblemImpl;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.lang.annotation.Annotation;
import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.annotation.ExternalAnnotator;
import com.intellij.lang.javascript.service.JSLanguageService;
import com.intellij.lang.javascript.service.JSLanguageServiceAnnotationResult;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.problems.Problem;
import com.intellij.problems.WolfTheProblemSolver;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TypeScriptCompilerExternalAnnotator extends ExternalAnnotator<TypeScriptCompilerExternalAnnotator.DataToCompile, List<JSLanguageServiceAnnotationResult>> {

  public final static Logger LOGGER = Logger.getInstance("#com.intellij.lang.javascript.compiler.JSLanguageExternalCompilerImpl");

  /**
   * Carries the project, the file snapshot, and whether any config document had unsaved edits when
   * collection ran.
   */
  static class DataToCompile {
    public Project project;
    public TypeScriptCompileInfoBuilder.FileHighlightingInfo info;
    public boolean hasChangedConfigBeforeAnnotating;
  }


  @Override
  @Nullable
  public DataToCompile collectInformation(@NotNull PsiFile file, @NotNull Editor editor, boolean hasErrors) {
    final boolean isTestMode = ApplicationManager.getApplication().isUnitTestMode();
    if (isTestMode) {
      LOGGER.info("TypeScript Compiler — run external annotator");
    }

    Project project = file.getProject();

    // With the old service, annotation runs only when the compiler is enabled and tracks changes;
    // the new service skips this check.
    boolean useNewTypeScriptService = TypeScriptCompilerSettings.useNewTypeScriptService(project);
    if (!useNewTypeScriptService) {
      final TypeScriptCompilerSettings settings = TypeScriptCompilerSettings.getSettings(project);
      if (!settings.isCompilerEnabledAndNeedTrackChanges()) {
        return null;
      }
    }


    final VirtualFile virtualFile = file.getVirtualFile();
    if (virtualFile == null) {
      return null;
    }
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("External annotator: Start for TypeScript file " + file.getName() + " md:" + virtualFile.getModificationStamp() + " md-doc:" + editor.getDocument().getModificationStamp() );
    }

    // Outside tests only local files are checked. Files carrying the language service's
    // generated-file marker are skipped in every mode.
    if (!isTestMode && !virtualFile.isInLocalFileSystem()) {
      return null;
    }
    if (null != virtualFile.getUserData(JSLanguageService.GENERATED_FILE_MARKER)) {
      return null;
    }

    // With the old service outside tests, the file must also lie in the compile scope.
    if (!isTestMode && !useNewTypeScriptService) {
      final GlobalSearchScope scope = TypeScriptCompilerService.getCompileScope(project);
      if (!scope.accept(file.getVirtualFile())) {
        return null;
      }
    }

    final FileDocumentManager manager = FileDocumentManager.getInstance();
    // The loop stops at the first unsaved document whose file is a compiler config. This flag
    // later makes doAnnotate save all documents, so the service reads the edited config.
    boolean hasChangedConfig = false;
    for (Document document : manager.getUnsavedDocuments()) {
      VirtualFile docFile = manager.getFile(document);
      if (docFile != null && TypeScriptCompilerConfigUtil.isConfig(docFile, docFile.getFileType())) {
        hasChangedConfig = true;
        break;
      }
    }


    final Document document = editor.getDocument();
    // Passing the editor document's stamp lets unsaved edits raise the snapshot's timestamp above
    // the saved file's stamp.
    TypeScriptCompileInfoBuilder.FileHighlightingInfo input = TypeScriptCompileInfoBuilder
        .createInfoWithUnSavedFiles(project, file.getVirtualFile(), document, document.getModificationStamp());

    DataToCompile result = new DataToCompile();
    result.project = project;
    result.info = input;
    result.hasChangedConfigBeforeAnnotating = hasChangedConfig;
    return result;
  }


  @Override
  @Nullable
  public List<JSLanguageServiceAnnotationResult> doAnnotate(DataToCompile data) {
    if (null == data) return null;
    long startTime = System.currentTimeMillis();

    TypeScriptCompileInfoBuilder.FileHighlightingInfo collectedInfo = data.info;

    if (null == collectedInfo) {
      return null;
    }
    Project project = data.project;

    // The save runs through invokeAndWait with the default modality, so this background call
    // blocks until all documents are saved.
    if (data.hasChangedConfigBeforeAnnotating) {
      Application application = ApplicationManager.getApplication();
      application.invokeAndWait(() -> FileDocumentManager.getInstance().saveAllDocuments(), ModalityState.defaultModalityState());
    }

    TypeScriptCompilerService service = TypeScriptCompilerService.getService(project);
    try {
      LOGGER.debug("External annotator: Get errors from annotator");
      final Future<List<JSLanguageServiceAnnotationResult>> results = service.updateFilesAndGetErrors(collectedInfo, true);

      // A null Future means the service returned no request, and so nothing is annotated.
      if (results == null) {
        return null;
      }
      // A timeout, interruption or failure throws into the catch below, which logs at debug level
      // and returns null, so apply adds nothing.
      List<JSLanguageServiceAnnotationResult> compilerResults = results.get(30, TimeUnit.SECONDS);
      LOGGER.debug("External annotator: Total get errors time, millis: " + (System.currentTimeMillis() - startTime));
      return compilerResults;
    }
    catch (Exception e) {
      LOGGER.debug(e.getMessage());
      return null;
    }
  }

  @Override
  public void apply(@NotNull PsiFile file,
                    List<JSLanguageServiceAnnotationResult> annotationResult,
                    @NotNull AnnotationHolder holder) {

    if (annotationResult == null) {
      return;
    }
    VirtualFile virtualFile = file.getVirtualFile();
    if (virtualFile == null) {
      return;
    }
    // Without a document, offsets cannot be computed, so the file's reported problems are cleared
    // and nothing is annotated.
    Document document = PsiDocumentManager.getInstance(file.getProject()).getDocument(file);
    if (document == null) {
      WolfTheProblemSolver.getInstance(file.getProject()).clearProblems(virtualFile);
      return;
    }
    ArrayList<HighlightInfo> errorHighlightInfos = ContainerUtil.newArrayList();
    for (JSLanguageServiceAnnotationResult result : annotationResult) {
      // Results can name other files; entries with an empty path, or a path not equal to this
      // file's canonical path, are skipped.
      if (StringUtil.isEmpty(result.getFileAbsoluteSystemDependPath())) {
        continue;
      }
      if (!FileUtil.pathsEqual(result.getFileAbsoluteSystemDependPath(), virtualFile.getCanonicalPath())) {
        continue;
      }
      try {
        int line = result.getLine();
        if (line >= 0 && line <= document.getLineCount()) {
          int lineStartOffset = document.getLineStartOffset(line);
          int errorStartOffset = lineStartOffset;
          int lineEndOffset = document.getLineEndOffset(line);
          errorStartOffset += result.getColumn();
          if (errorStartOffset > lineEndOffset) {
            continue;
          }
          PsiElement element = null;

          TextRange range = null;

          int lineTo = result.getEndLine();

          // A negative end line marks a point result, which is attached to the PSI element at the
          // start offset. If no element is found there and the column is not zero, the element one
          // character earlier is used instead.
          if (lineTo < 0) {
            element = file.findElementAt(errorStartOffset);
            if (element == null && (lineStartOffset < errorStartOffset)) {
              element = file.findElementAt(errorStartOffset - 1);
            }
          }
          else if (lineTo >= 0 && lineTo <= document.getLineCount()) {
            // Otherwise the range runs from the start offset to the end line's start plus the end
            // column, and an end column past that line's end drops the result.
            int errorEndOffset = document.getLineStartOffset(lineTo);
            int lineToEndOffset = document.getLineEndOffset(lineTo);
            errorEndOffset += result.getEndColumn();
            if (errorEndOffset > lineToEndOffset) {
              continue;
            }
            range = TextRange.create(errorStartOffset, errorEndOffset);

          }
          else {
            continue;
          }

          if (element == null && range == null) {
            continue;
          }
          String message = result.getErrorText();

          // Only the category "error" yields an error annotation and a problem entry; any other
          // category becomes a warning that is not reported as a problem.
          if ("error".equals(result.getCategory())) {

            Annotation annotation = element != null ? holder.createErrorAnnotation(element, message) : holder.createErrorAnnotation(range, message);

            // Messages starting with this code are highlighted like an unknown symbol instead of
            // the default error style.
            if (message != null && StringUtil.startsWith(message, "TS2304")) {
              annotation.setHighlightType(ProblemHighlightType.LIKE_UNKNOWN_SYMBOL);
            }
            errorHighlightInfos.add(HighlightInfo.fromAnnotation(annotation));
          }
          else {
            if (element != null) {
              holder.createWarningAnnotation(element, message);
            }
            else {
              holder.createWarningAnnotation(range, message);
            }
          }
        }
      }

      catch (Exception e) {
        // An exception while mapping one result is logged and skips only that result.
        LOGGER.debug(e.getMessage(), e);
      }
    }

    // Only the error highlights collected above become problems reported for this file.
    List<Problem> problems = errorHighlightInfos.stream().map(highlightInfo -> new ProblemImpl(virtualFile, highlightInfo, true)).collect(Collectors.toList());
    WolfTheProblemSolver.getInstance(file.getProject()).reportProblems(virtualFile, problems);
  }

}
