// Stand-in for the JSON plug-in's JsonElement (no JSON files are parsed here).
package com.intellij.json.psi;

import com.intellij.psi.PsiElement;

public interface JsonElement extends PsiElement {
}
