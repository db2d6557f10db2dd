// Stand-in for the host IDE's PsiUtilCore.
package com.intellij.psi.util;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.impl.source.tree.TreeElement;
import com.intellij.psi.tree.IElementType;

public class PsiUtilCore {
  /** The file on disk the element is in, or null. */
  public static VirtualFile getVirtualFile(PsiElement element) {
    // A directory gives null here, while the IDE gives the directory's own file.
    PsiFile file = element == null ? null : element.getContainingFile();
    return file == null ? null : file.getOriginalFile().getVirtualFile();
  }

  /** An element that stands for no element (a marker), in no file. */
  public static final PsiElement NULL_PSI_ELEMENT = new LeafPsiElement(TreeElement.leaf(new IElementType("NULL"), ""));
}
