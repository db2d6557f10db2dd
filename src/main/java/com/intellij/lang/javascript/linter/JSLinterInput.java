/*
 * Immutable input built only through create, which keeps the project, the file's virtual file and
 * the settings and drops the other arguments. JscsExternalRunner reads the file through
 * getVirtualFile and hands only its name and folder to the linter, so the linter sees the file as
 * saved, not the editor's text.
 */
package com.intellij.lang.javascript.linter;

import com.intellij.lang.annotation.ExternalAnnotator;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;

/**
 * A file to lint and the linter's settings.
 */
public class JSLinterInput<T> {
  private final Project myProject;
  private final VirtualFile myVirtualFile;
  private final T myState;

  private JSLinterInput(Project project, VirtualFile virtualFile, T state) {
    myProject = project;
    myVirtualFile = virtualFile;
    myState = state;
  }

  /** The document, text, colors scheme and annotator serve on-the-fly annotation; a run over the saved file needs none. */
  public static <T> JSLinterInput<T> create(Project project, PsiFile psiFile, Document document, String fileContent, T state,
                                            EditorColorsScheme colorsScheme, ExternalAnnotator<?, ?> annotator) {
    // PsiFile.getVirtualFile can be null for a file that exists only in memory, and the input then
    // carries that null.
    return new JSLinterInput<>(project, psiFile.getVirtualFile(), state);
  }

  public Project getProject() {
    return myProject;
  }

  public VirtualFile getVirtualFile() {
    return myVirtualFile;
  }

  public T getState() {
    return myState;
  }
}
