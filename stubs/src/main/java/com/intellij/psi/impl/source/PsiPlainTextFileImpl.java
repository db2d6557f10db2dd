// Stand-in for the host IDE's plain-text PsiFile: one leaf holding the whole text.
package com.intellij.psi.impl.source;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.impl.source.tree.TreeElement;
import com.intellij.psi.tree.IElementType;

public class PsiPlainTextFileImpl extends PsiFileImpl {
  private static final IElementType FILE = new IElementType("PLAIN_TEXT_FILE");
  private static final IElementType TEXT = new IElementType("PLAIN_TEXT");

  public PsiPlainTextFileImpl(Project project, VirtualFile file, CharSequence text) {
    // Language.ANY here; IntelliJ's plain-text files use PlainTextLanguage.
    super(project, file, file.getName(), Language.ANY);
    reparse(text);
  }

  @Override
  protected TreeElement parse(String text) {
    TreeElement root = TreeElement.composite(FILE);
    if (!text.isEmpty()) root.addChild(TreeElement.leaf(TEXT, text));
    return root;
  }
}
