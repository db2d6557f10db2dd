// Stand-in for the host IDE's PsiTreeUtil: walks over the PSI tree.
package com.intellij.psi.util;

import com.intellij.lang.javascript.psi.impl.JSFileImpl;
import com.intellij.lang.javascript.psi.impl.JSTreeBuilder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import com.intellij.lang.ASTNode;
import com.intellij.psi.tree.IElementType;

public class PsiTreeUtil {
  public static <T extends PsiElement> T getParentOfType(PsiElement element, Class<T> aClass) {
    return getParentOfType(element, aClass, true);
  }

  public static <T extends PsiElement> T getParentOfType(PsiElement element, Class<T> aClass, boolean strict) {
    if (element == null) return null;
    // Unlike the IDE, whose walk stops at the containing file, this one climbs on past it.
    for (PsiElement parent = strict ? element.getParent() : element; parent != null; parent = parent.getParent()) {
      if (aClass.isInstance(parent)) return aClass.cast(parent);
    }
    return null;
  }

  /** The nearest strict parent of any of the classes. */
  @SafeVarargs
  public static PsiElement getParentOfType(PsiElement element, Class<? extends PsiElement>... classes) {
    // This one also climbs past the file instead of stopping there as the IDE does.
    for (PsiElement parent = element == null ? null : element.getParent(); parent != null; parent = parent.getParent()) {
      for (Class<? extends PsiElement> aClass : classes) {
        if (aClass.isInstance(parent)) return parent;
      }
    }
    return null;
  }

  public static <T extends PsiElement> T getNonStrictParentOfType(PsiElement element, Class<T> aClass) {
    return getParentOfType(element, aClass, false);
  }

  /** The first child of the class. */
  public static <T extends PsiElement> T getChildOfType(PsiElement element, Class<T> aClass) {
    if (element == null) return null;
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (aClass.isInstance(child)) return aClass.cast(child);
    }
    return null;
  }

  public static <T extends PsiElement> List<T> getChildrenOfTypeAsList(PsiElement element, Class<T> aClass) {
    List<T> result = new ArrayList<>();
    for (PsiElement child = element == null ? null : element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (aClass.isInstance(child)) result.add(aClass.cast(child));
    }
    return result;
  }

  /** The first descendant of the class, depth first, the element itself left out. */
  public static <T extends PsiElement> T findChildOfType(PsiElement element, Class<T> aClass) {
    for (PsiElement child = element == null ? null : element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (aClass.isInstance(child)) return aClass.cast(child);
      T found = findChildOfType(child, aClass);
      if (found != null) return found;
    }
    return null;
  }

  /** The descendants of the class, depth first, the element itself left out. */
  public static <T extends PsiElement> List<T> findChildrenOfType(PsiElement element, Class<T> aClass) {
    List<T> result = new ArrayList<>();
    for (PsiElement child = element == null ? null : element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (aClass.isInstance(child)) result.add(aClass.cast(child));
      result.addAll(findChildrenOfType(child, aClass));
    }
    return result;
  }

  public static boolean isAncestor(PsiElement ancestor, PsiElement element, boolean strict) {
    if (ancestor == null || element == null) return false;
    for (PsiElement parent = strict ? element.getParent() : element; parent != null; parent = parent.getParent()) {
      if (parent == ancestor) return true;
    }
    return false;
  }

  public static <T extends PsiElement> Iterator<T> childIterator(PsiElement element, Class<T> aClass) {
    return getChildrenOfTypeAsList(element, aClass).iterator();
  }

  /** The first child of the element type. */
  public static PsiElement findChildOfElementType(PsiElement element, IElementType type) {
    ASTNode node = element.getNode().findChildByType(type);
    return node == null ? null : node.getPsi();
  }

  /** Whether the parser finds syntax errors in the element's file (the JavaScript family only). */
  public static boolean hasErrorElements(PsiElement element) {
    // The IDE looks for error elements under the element itself; this reparses the whole
    // containing file's text and gives false for any file outside the JavaScript family.
    PsiFile file = element.getContainingFile();
    return file instanceof JSFileImpl && JSTreeBuilder.hasSyntaxErrors(file.getName(), file.getText());
  }
}
