// Stand-in for the host IDE's PsiLanguageInjectionHost (no languages are injected here).
package com.intellij.psi;

/**
 * Declares no methods, unlike IntelliJ's, which declares updateText and isValidHost.
 */
public interface PsiLanguageInjectionHost extends PsiElement {
}
