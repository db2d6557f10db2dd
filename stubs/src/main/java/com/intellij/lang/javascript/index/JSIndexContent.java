// Stand-in for the JavaScript plug-in's JSIndexContent: what a file contributes to the index (no implicit elements here).
package com.intellij.lang.javascript.index;

import com.intellij.psi.PsiFile;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

public class JSIndexContent {
  /**
   * A new, empty content for any file; the plug-in returns the file's indexed content.
   */
  public static JSIndexContent get(PsiFile file) {
    return new JSIndexContent();
  }

  public Map<String, Collection<JSImplicitElementsIndex.JSElementProxy>> getImplicitElements() {
    return Collections.emptyMap();
  }
}
