// Stand-in for the JavaScript plug-in's JSTypeEvaluateManager: type hierarchies from the index. Here only classes have supers (see JSClassResolver); prototype chains and typedefs are not indexed.
package com.intellij.lang.javascript.index;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecma6.ES6ReferenceList;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.resolve.JSClassResolver;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.TreeItem;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

public class JSTypeEvaluateManager {
  public interface NamespaceProcessor {
    boolean process(String serializedType, VirtualFile file);
  }

  /**
   * Empty body, so neither processor is ever called; the plug-in walks the indexed type hierarchy
   * and calls them.
   */
  public static void iterateTypeHierarchy(PsiElement context, List<String> types, boolean includeSelf, boolean deep,
                                          NamespaceProcessor processor, Consumer<PsiElement> objectLiteralProcessor) {
  }

  public static JSType expandTypedefs(PsiFile scope, String type) {
    return null;
  }

  /** The class of the name with its supers below it, each by the type written in its extends or implements clause. */
  public static TreeItem<String> buildSuperClassesHierarchy(String qName, GlobalSearchScope scope) {
    TreeItem<String> root = new TreeItem<>(qName, null);
    addSupers(root, qName, scope, new HashSet<>());
    return root;
  }

  private static void addSupers(TreeItem<String> item, String qName, GlobalSearchScope scope, Set<String> visited) {
    if (!visited.add(qName)) return;
    for (JSClass jsClass : JSClassResolver.findByQualifiedName(qName, scope)) {
      for (ES6ReferenceList list : new ES6ReferenceList[]{jsClass.getExtendsList(), jsClass.getImplementsList()}) {
        for (String text : list == null ? new String[0] : list.getReferenceTexts()) {
          addSupers(new TreeItem<>(text, item), baseName(text), scope, visited);
        }
      }
    }
  }

  private static String baseName(String type) {
    return type.contains("<") ? type.substring(0, type.indexOf('<')).trim() : type;
  }

  public static TreeItem<String> findSuperClass(TreeItem<String> root, String qName) {
    if (baseName(root.getData()).equals(qName)) return root;
    for (TreeItem<String> child : root.getChildren()) {
      TreeItem<String> found = findSuperClass(child, qName);
      if (found != null) return found;
    }
    return null;
  }
}
