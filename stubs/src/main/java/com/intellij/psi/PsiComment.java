// Stand-in for the host IDE's PsiComment.
package com.intellij.psi;

public interface PsiComment extends PsiElement {
}
