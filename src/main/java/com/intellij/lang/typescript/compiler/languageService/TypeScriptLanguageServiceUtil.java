/*
 * Static queries about what the service sees: the TypeScript documents open in editors, and
 * whether a file gets completion from the service.
 */
package com.intellij.lang.typescript.compiler.languageService;

import com.intellij.lang.typescript.compiler.TypeScriptCompilerSettings;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.LinkedHashMap;
import java.util.Map;

public class TypeScriptLanguageServiceUtil {
  /** The TypeScript files open in editors, with their documents. */
  public static Map<VirtualFile, Document> getOpenedFiles(Project project) {
    // Keeps the order in which getOpenFiles returns the files.
    Map<VirtualFile, Document> result = new LinkedHashMap<>();
    for (VirtualFile file : FileEditorManager.getInstance(project).getOpenFiles()) {
      // Deleted files and files of other types are skipped.
      if (!file.isValid() || !TypeScriptCompilerSettings.acceptFileType(file.getFileType())) continue;
      Document document = FileDocumentManager.getInstance().getDocument(file);
      // Files without a document, such as binary files, are left out.
      if (document != null) result.put(file, document);
    }
    return result;
  }

  /** Completion comes from the service for the project's TypeScript files. */
  public static boolean useServiceCompletion(Project project, VirtualFile file) {
    // Returns false for null, for non-TypeScript files and for files outside the local file
    // system, such as files inside archives.
    return file != null && file.isInLocalFileSystem() && TypeScriptCompilerSettings.acceptFileType(file.getFileType());
  }
}
