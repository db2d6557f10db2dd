/*
 * Handles files whose type is named JavaScript. It groups them by project and passes each
 * project's virtual files to ApplicationInspector.filesModified.
 * getFileTextIfValidAndRemoveRelatedPendingElements supplies the text to send and refuses files
 * with parse errors.
 */
package com.jetbrains.liveEdit;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Synchronizes script files one by one: a changed file's whole text replaces the script in the VM. */
public class InSingleFileBasedSynchronizer extends FileBasedSynchronizer {
  @Override
  public boolean canHandle(@NotNull FileType fileType) {
    // The type is matched by its name, not by instance.
    return "JavaScript".equals(fileType.getName());
  }

  @Override
  protected void sync(@NotNull List<PsiFile> files) {
    Map<Project, List<VirtualFile>> projectToFiles = new LinkedHashMap<>();
    for (PsiFile file : files) {
      VirtualFile virtualFile = file.getVirtualFile();
      // PSI files without a virtual file, such as in-memory ones, are dropped. LinkedHashMap keeps
      // the projects in first-seen order.
      if (virtualFile != null) projectToFiles.computeIfAbsent(file.getProject(), p -> new ArrayList<>()).add(virtualFile);
    }
    projectToFiles.forEach(ApplicationInspector.getInstance()::filesModified);
  }

  /** The file's text, or null while it has syntax errors. */
  @Nullable
  public CharSequence getFileTextIfValidAndRemoveRelatedPendingElements(@NotNull PsiFile file) {
    // Any error element in the PSI tree blocks the text, so a file with one syntax error yields
    // null.
    return PsiTreeUtil.hasErrorElements(file) ? null : getChars(file);
  }
}
