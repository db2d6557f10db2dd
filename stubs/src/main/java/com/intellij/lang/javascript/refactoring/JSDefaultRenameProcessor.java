// Stand-in for the JavaScript plug-in's rename processor: the references to an element. Names resolve lexically within
// a file here, so the references lie in the element's own file, when the scope holds it.
package com.intellij.lang.javascript.refactoring;

import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.GlobalSearchScope;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class JSDefaultRenameProcessor {
  public enum ReferencesType { JS, ALL }

  /** The references to the element in its file, whatever the type. */
  public static Collection<PsiReference> getReferences(PsiElement element, boolean includeSelf, ReferencesType type) {
    return findReferencesForScope(element, includeSelf, GlobalSearchScope.fileScope(element.getContainingFile()));
  }

  public static Collection<PsiReference> findReferencesForScope(PsiElement element, boolean includeSelf, GlobalSearchScope scope) {
    List<PsiReference> references = new ArrayList<>();
    String name = element instanceof PsiNamedElement ? ((PsiNamedElement)element).getName() : null;
    PsiFile file = element.getContainingFile();
    boolean inScope = scope instanceof GlobalSearchScope.FileScope ? ((GlobalSearchScope.FileScope)scope).getFile() == file
                                                                   : scope.contains(file.getVirtualFile());
    if (name != null && inScope) collectReferences(file, element, name, references);
    return references;
  }

  private static void collectReferences(PsiElement parent, PsiElement target, String name, List<PsiReference> references) {
    for (PsiElement child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof JSReferenceExpression && name.equals(((JSReferenceExpression)child).getReferenceName()) &&
          ((JSReferenceExpression)child).isReferenceTo(target)) {
        references.add((JSReferenceExpression)child);
      }
      collectReferences(child, target, name, references);
    }
  }
}
