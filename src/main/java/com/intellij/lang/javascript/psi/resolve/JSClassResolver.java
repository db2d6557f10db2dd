/*
 * Finds classes by walking PSI trees rather than an index. findByQualifiedName lists the files of
 * a scope through JSResolveUtil.getFiles and runs findClasses on each. findClasses visits every
 * element of a file and keeps the classes that pass the condition, so cost grows with the total
 * size of the files in scope.
 */
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.psi.JSRecursiveElementVisitor;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.GlobalSearchScope;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

/**
 * Finds classes and interfaces by qualified name in the files of a scope.
 */
public class JSClassResolver {
  private static final JSClassResolver INSTANCE = new JSClassResolver();

  public static JSClassResolver getInstance() {
    return INSTANCE;
  }

  public Collection<JSClass> findClassesByQName(String qName, GlobalSearchScope scope) {
    return findByQualifiedName(qName, scope);
  }

  public static List<JSClass> findByQualifiedName(String qName, GlobalSearchScope scope) {
    List<JSClass> result = new ArrayList<>();
    // Results follow file order, and every class of that qualified name in every file is kept, so
    // two declarations give two results.
    for (PsiFile file : JSResolveUtil.getFiles(scope)) result.addAll(findClasses(file, c -> qName.equals(c.getQualifiedName())));
    return result;
  }

  /** In the files the file sees. */
  public static List<JSClass> findByQualifiedName(String qName, PsiFile file) {
    return findByQualifiedName(qName, JSResolveUtil.getResolveScope(file));
  }

  public static List<JSClass> findClasses(PsiFile file, Predicate<JSClass> condition) {
    List<JSClass> result = new ArrayList<>();
    file.accept(new JSRecursiveElementVisitor() {
      @Override
      public void visitElement(PsiElement element) {
        if (element instanceof JSClass && condition.test((JSClass)element)) result.add((JSClass)element);
        // Visiting continues into each class found, so nested classes are matched as well.
        super.visitElement(element);
      }
    });
    return result;
  }
}
