/*
 * Base of the live edit synchronizer extension point. filesChanged splits a batch of changed PSI
 * files by which registered synchronizers accept their types, then calls each one's sync with its
 * share. getChars gives subclasses a file's current text.
 */
package com.jetbrains.liveEdit;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/** Brings the changes of the files of some types to the running application. */
public abstract class FileBasedSynchronizer {
  public static final ExtensionPointName<FileBasedSynchronizer> EP_NAME = ExtensionPointName.create("com.jetbrains.liveEdit.synchronizer");

  public abstract boolean canHandle(@NotNull FileType fileType);

  protected abstract void sync(@NotNull List<PsiFile> files);

  /** Hands changed files to each registered synchronizer that handles their type (called on document changes). */
  public static void filesChanged(@NotNull List<PsiFile> files) {
    for (FileBasedSynchronizer synchronizer : EP_NAME.getExtensions()) {
      // A file whose type several synchronizers accept goes to each of them. Synchronizers are
      // visited in registration order.
      List<PsiFile> handled = new ArrayList<>();
      for (PsiFile file : files) {
        if (synchronizer.canHandle(file.getFileType())) handled.add(file);
      }
      // sync is never called with an empty list, so implementations need not check for one.
      if (!handled.isEmpty()) synchronizer.sync(handled);
    }
  }

  /** The file's current text, unsaved edits included. */
  public static CharSequence getChars(@NotNull PsiFile file) {
    Document document = PsiDocumentManager.getInstance(file.getProject()).getDocument(file);
    // The document holds unsaved edits; when the file has none, the PSI text is used instead.
    return document != null ? document.getText() : file.getText();
  }
}
