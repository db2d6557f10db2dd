/*
 * Base for caret intentions that are offered only in a JSFile and only where the element can be
 * written; a subclass that overrides isAvailable must call this one to keep both conditions.
 */
package com.intellij.lang.javascript.intentions;

import com.intellij.codeInsight.intention.PsiElementBaseIntentionAction;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

/**
 * An intention on the element at the caret of a JavaScript or TypeScript file.
 */
public abstract class JavaScriptIntention extends PsiElementBaseIntentionAction {
  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    return element.getContainingFile() instanceof JSFile && element.isWritable();
  }
}
