// Stand-in for the JavaScript plug-in's JSQualifiedNamedElementRenderer: a declaration shown by its name and its file.
package com.intellij.lang.javascript.flex;

import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;

public class JSQualifiedNamedElementRenderer<T extends JSQualifiedNamedElement> {
  public String getElementText(T element) {
    return element.getQualifiedName();
  }

  /** The element's file, from the project folder. */
  public static String getContainerText(JSQualifiedNamedElement element) {
    PsiFile file = element.getContainingFile();
    VirtualFile virtualFile = file.getVirtualFile();
    VirtualFile baseDir = element.getProject().getBaseDir();
    return "(" + (virtualFile == null || baseDir == null ? file.getName() : VfsUtilCore.getPath(baseDir, virtualFile, '/')) + ")";
  }

  protected String getContainerText(T element, String name) {
    return getContainerText(element);
  }

  /** The line a list shows for the element. */
  public String render(T element) {
    return getElementText(element) + " " + getContainerText(element, element.getName());
  }
}
