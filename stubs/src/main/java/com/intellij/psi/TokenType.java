// Stand-in for the host IDE's TokenType: element types shared by all languages.
package com.intellij.psi;

import com.intellij.psi.impl.source.tree.PsiWhiteSpaceImpl;
import com.intellij.psi.tree.IElementType;

public interface TokenType {
  IElementType WHITE_SPACE = new IElementType("WHITE_SPACE", PsiWhiteSpaceImpl::new);
  IElementType BAD_CHARACTER = new IElementType("BAD_CHARACTER");
}
