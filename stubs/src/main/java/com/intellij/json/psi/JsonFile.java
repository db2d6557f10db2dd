// Stand-in for the JSON plug-in's JsonFile.
package com.intellij.json.psi;

import com.intellij.psi.PsiFile;

public interface JsonFile extends JsonElement, PsiFile {
  JsonValue getTopLevelValue();
}
