// Stand-in for the JavaScript plug-in's TypeScriptElementTypes.
package com.intellij.lang.typescript;

import com.intellij.lang.javascript.psi.impl.JSKinds;
import com.intellij.psi.tree.IElementType;

public interface TypeScriptElementTypes {
  IElementType INDEX_SIGNATURE = JSKinds.kind("IndexSignature");
}
