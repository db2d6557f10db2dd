// Stand-in for the host IDE's StubIndex: a walk over the script files of the scope's project folder (or the one file
// of a file scope), each element of the asked class found by the key the index gives it.
package com.intellij.psi.stubs;

import com.intellij.lang.javascript.JavaScriptFileType;
import com.intellij.lang.javascript.TypeScriptFileType;
import com.intellij.lang.javascript.TypeScriptJSXFileType;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.search.FileTypeIndex;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.Processor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class StubIndex {
  private static final StubIndex INSTANCE = new StubIndex();
  private static final FileType[] INDEXED = {JavaScriptFileType.INSTANCE, TypeScriptFileType.INSTANCE, TypeScriptJSXFileType.INSTANCE};

  public static StubIndex getInstance() {
    return INSTANCE;
  }

  /**
   * The IDE reads a prebuilt index; this instead walks every JavaScript, TypeScript and TSX file
   * in the scope (or the one file of a file scope) and checks each element's key. A false from the
   * processor stops the walk and gives false, as in the IDE.
   */
  public <K, Psi extends PsiElement> boolean processElements(StubIndexKey<K, ?> key, K name, Project project, GlobalSearchScope scope,
                                                             Class<Psi> requiredClass, Processor<? super Psi> processor) {
    List<PsiFile> files = new ArrayList<>();
    if (scope instanceof GlobalSearchScope.FileScope) files.add(((GlobalSearchScope.FileScope)scope).getFile());
    else {
      for (FileType type : INDEXED) {
        for (VirtualFile file : FileTypeIndex.getFiles(type, scope)) files.add(PsiManager.getInstance(project).findFile(file));
      }
    }
    for (PsiFile psiFile : files) {
      for (Psi element : PsiTreeUtil.findChildrenOfType(psiFile, requiredClass)) {
        if (name.equals(key.keyOf(element)) && !processor.process(element)) return false;
      }
    }
    return true;
  }

  public static <K, Psi extends PsiElement> Collection<Psi> getElements(StubIndexKey<K, ?> key, K name, Project project,
                                                                       GlobalSearchScope scope, Class<Psi> requiredClass) {
    List<Psi> result = new ArrayList<>();
    getInstance().processElements(key, name, project, scope, requiredClass, result::add);
    return result;
  }
}
