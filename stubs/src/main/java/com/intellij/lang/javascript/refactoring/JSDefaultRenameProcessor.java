// Stand-in for the JavaScript plug-in's rename processor: the references to an element in the files of a scope.
package com.intellij.lang.javascript.refactoring;

import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.GlobalSearchScope;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class JSDefaultRenameProcessor {
  public static Collection<PsiReference> findReferencesForScope(PsiElement element, boolean includeSelf, GlobalSearchScope scope) {
    List<PsiReference> references = new ArrayList<>();
    String name = element instanceof PsiNamedElement ? ((PsiNamedElement)element).getName() : null;
    if (name == null) return references;
    List<PsiFile> files = new ArrayList<>();
    if (scope instanceof GlobalSearchScope.FileScope) files.add(((GlobalSearchScope.FileScope)scope).getFile());
    else collectFiles(scope.getProject().getBaseDir(), scope, files);
    for (PsiFile file : files) collectReferences(file, element, name, references);
    return references;
  }

  private static void collectFiles(VirtualFile dir, GlobalSearchScope scope, List<PsiFile> files) {
    for (VirtualFile child : dir.getChildren()) {
      if (child.isDirectory()) collectFiles(child, scope, files);
      else if (scope.contains(child)) files.add(PsiManager.getInstance(scope.getProject()).findFile(child));
    }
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
