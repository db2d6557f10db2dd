// Stand-in for the host IDE's CompletionParameters.
package com.intellij.codeInsight.completion;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public class CompletionParameters {
  private final PsiElement myPosition;
  private final PsiFile myOriginalFile;
  private final Editor myEditor;
  private final int myOffset;
  private final int myInvocationCount;

  public CompletionParameters(PsiElement position, PsiFile originalFile, Editor editor, int offset, int invocationCount) {
    myPosition = position;
    myOriginalFile = originalFile;
    myEditor = editor;
    myOffset = offset;
    myInvocationCount = invocationCount;
  }

  /** The leaf at the caret in the copy of the file with a dummy identifier inserted. */
  public PsiElement getPosition() {
    return myPosition;
  }

  public PsiFile getOriginalFile() {
    return myOriginalFile;
  }

  public Editor getEditor() {
    return myEditor;
  }

  public int getOffset() {
    return myOffset;
  }

  public boolean isExtendedCompletion() {
    return myInvocationCount > 1;
  }
}
