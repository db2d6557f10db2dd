/*
 * Gathers the editor state a TypeScript compiler service needs before it can check a file. Unsaved
 * documents and opened editors are merged into two maps, both keyed by normalized path: one holds
 * each document and the other its timestamp. A file's stamp is taken as the later of its saved
 * stamp and its document stamp, and module root paths are added only when an output directory is
 * configured. createInfoWithUnSavedFiles bundles all of this into a FileHighlightingInfo, while
 * the two command factories build update-file commands that return compiled files and keep errors
 * out of the tool window. The two public methods that read documents assert read access, so
 * callers must hold a read lock.
 */
package com.intellij.lang.typescript.compiler;

import com.intellij.lang.javascript.service.JSLanguageServiceUpdateContext;
import com.intellij.lang.typescript.compiler.compilerService.protocol.commands.TypeScriptLanguageServiceUpdateFilesCommandOld;
import com.intellij.lang.typescript.compiler.languageService.TypeScriptLanguageServiceUtil;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfig;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TypeScriptCompileInfoBuilder {

  @NotNull
  public static FileHighlightingInfo createInfoWithUnSavedFiles(Project project,
                                                                @NotNull VirtualFile currentVirtualFile,
                                                                @Nullable Document currentDocument,
                                                                long documentModificationTime) {
    ApplicationManager.getApplication().assertReadAccessAllowed();

    String compilerId = TypeScriptCompilerService.getService(project).getCompilerId(currentVirtualFile);
    JSLanguageServiceUpdateContext context = createUpdateContext(project);
    // The stamp is the later of the saved file stamp and the passed document stamp. For a file
    // stamped 10 whose edited buffer is stamped 14, the result is 14, so the info matches the
    // in-memory text.
    long stamp = currentVirtualFile.getModificationStamp();
    if (stamp < documentModificationTime) {
      stamp = documentModificationTime;
    }

    return new FileHighlightingInfo(currentVirtualFile, stamp, context, compilerId,
                                    getModuleInfoIfNeed(currentVirtualFile, project), currentDocument);
  }

  @NotNull
  public static JSLanguageServiceUpdateContext createUpdateContext(Project project) {
    ApplicationManager.getApplication().assertReadAccessAllowed();
    Map<String, Document> nameToContent = ContainerUtil.newHashMap();
    Map<String, Long> nameToTimestamps = ContainerUtil.newHashMap();

    // Order matters here. fillByOpenedEditors skips any name already present, so for the same
    // normalized path the unsaved-document entry and its document-only stamp win over the
    // opened-editor entry.
    fillByUnsavedDocuments(nameToContent, nameToTimestamps);
    fillByOpenedEditors(project, nameToContent, nameToTimestamps);

    return new JSLanguageServiceUpdateContext(nameToContent, nameToTimestamps);
  }

  /**
   * Adds each opened file not yet recorded, using the larger of its file and document stamps.
   * Unlike fillByUnsavedDocuments, it applies no file-type or local-file-system filter.
   */
  private static void fillByOpenedEditors(Project project, Map<String, Document> nameToContent, Map<String, Long> nameToTimestamps) {
    Map<VirtualFile, Document> files = TypeScriptLanguageServiceUtil.getOpenedFiles(project);

    for (Map.Entry<VirtualFile, Document> entry : files.entrySet()) {
      VirtualFile processedOpenedFile = entry.getKey();
      String name = TypeScriptCompilerConfigUtil.normalizeNameAndPath(processedOpenedFile);
      // A name already set from an unsaved document keeps that entry unchanged.
      if (nameToTimestamps.containsKey(name)) {
        continue;
      }
      Document document = entry.getValue();

      long processedStamp = processedOpenedFile.getModificationStamp();
      long processedDocumentModificationStamp = document.getModificationStamp();
      if (processedStamp < processedDocumentModificationStamp) {
        processedStamp = processedDocumentModificationStamp;
      }

      nameToContent.put(name, document);
      nameToTimestamps.put(name, processedStamp);
    }
  }

  /**
   * Records each unsaved document whose backing file exists, is on the local file system and has a
   * file type the compiler settings accept. Here only the document's own stamp is used.
   */
  private static void fillByUnsavedDocuments(Map<String, Document> nameToContent, Map<String, Long> nameToTimestamps) {
    FileDocumentManager manager = FileDocumentManager.getInstance();
    for (Document document : manager.getUnsavedDocuments()) {
      VirtualFile virtualFile = manager.getFile(document);
      if (virtualFile == null ||
          !virtualFile.isInLocalFileSystem() ||
          !TypeScriptCompilerSettings.acceptFileType(virtualFile.getFileType())) {
        continue;
      }

      String name = TypeScriptCompilerConfigUtil.normalizeNameAndPath(virtualFile);
      nameToContent.put(name, document);
      nameToTimestamps.put(name, document.getModificationStamp());
    }
  }

  /**
   * Builds an update command naming just the current file, with that file's compiler id and module
   * info. The overrides keep errors out of the tool window and ask for the compiled output to be
   * returned.
   */
  public static TypeScriptLanguageServiceUpdateFilesCommandOld createSimpleCompilerInput(Project project, @NotNull VirtualFile currentVirtualFile) {
    String compilerId = TypeScriptCompilerService.getService(project).getCompilerId(currentVirtualFile);
    List<String> fileNames = ContainerUtil.createMaybeSingletonList(TypeScriptCompilerConfigUtil.normalizeNameAndPath(currentVirtualFile));
    return new TypeScriptLanguageServiceUpdateFilesCommandOld(fileNames, getModuleInfoIfNeed(currentVirtualFile, project), compilerId) {
      @Override
      public boolean shouldShowErrorsInToolWindow() {
        return false;
      }

      @Override
      public boolean isReturnCompiledFiles() {
        return true;
      }
    };
  }

  /**
   * Builds a command with no file names and no module info, identified only by the config's id. It
   * forces compilation and asks for the compiled files back.
   */
  public static TypeScriptLanguageServiceUpdateFilesCommandOld createCompilerInputForConfig(final Project project,
                                                                                            final TypeScriptConfig config) {
    final String compilerIdForConfig = TypeScriptCompilerConfigUtil.getConfigIdByConfig(config);
    return new TypeScriptLanguageServiceUpdateFilesCommandOld(ContainerUtil.<String>emptyList(), null, compilerIdForConfig) {
      @Override
      public boolean shouldShowErrorsInToolWindow() {
        return false;
      }

      @Override
      public boolean forceCompile() {
        return true;
      }

      @Override
      public boolean isReturnCompiledFiles() {
        return true;
      }
    };
  }


  /**
   * Returns null when the settings have no output directory. Otherwise it returns a pair of
   * normalized content root path and source root path, and either part is null when the file lies
   * outside such a root.
   */
  @Nullable
  public static Pair<String, String> getModuleInfoIfNeed(@NotNull VirtualFile file, @NotNull Project project) {
    TypeScriptCompilerSettings settings = TypeScriptCompilerSettings.getSettings(project);
    if (settings.isHasOutDirectory()) {
      ProjectFileIndex projectFileIndex = ProjectFileIndex.SERVICE.getInstance(project);

      VirtualFile contentRoot = projectFileIndex.getContentRootForFile(file);
      String contentRootPath = null;
      if (contentRoot != null) {
        contentRootPath = TypeScriptCompilerService.normalizeNameAndPath(contentRoot.getCanonicalPath());
      }


      VirtualFile sourceRoot = projectFileIndex.getSourceRootForFile(file);
      String sourceRootPath = null;
      if (sourceRoot != null) {
        sourceRootPath = TypeScriptCompilerService.normalizeNameAndPath(sourceRoot.getCanonicalPath());
      }

      return Pair.create(contentRootPath, sourceRootPath);
    }
    else return null;
  }


  /**
   * Snapshot handed from the annotator's collect step to its compile step; every field is final
   * and set once in the constructor.
   */
  public static class FileHighlightingInfo {
    public final VirtualFile file;
    /**
     * Later of the file's saved stamp and its document stamp.
     */
    public final long fileTimestamp;
    public final JSLanguageServiceUpdateContext updateContext;
    public final String compilerId;
    public final Document currentFileDocument;
    /**
     * Null when no output directory is configured.
     */
    public final Pair<String, String> moduleInfo;

    public FileHighlightingInfo(@NotNull VirtualFile file,
                                long fileTimestamp,
                                JSLanguageServiceUpdateContext updateContext,
                                String compilerId,
                                Pair<String, String> moduleInfo,
                                final Document currentFileDocument) {
      this.file = file;
      this.fileTimestamp = fileTimestamp;
      this.updateContext = updateContext;
      this.compilerId = compilerId;
      this.moduleInfo = moduleInfo;
      this.currentFileDocument = currentFileDocument;
    }
  }

  /**
   * Returns the system-dependent path of the config file's parent directory. When assertions are
   * enabled, it fails if that parent has no canonical path.
   */
  @NotNull
  public static String toPath(@NotNull VirtualFile configFile) {
    String canonicalPath = configFile.getParent().getCanonicalPath();
    assert canonicalPath != null;
    return FileUtil.toSystemDependentName(canonicalPath);
  }


}
