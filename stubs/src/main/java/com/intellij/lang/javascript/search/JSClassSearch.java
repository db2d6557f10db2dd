// Stand-in for the JavaScript plug-in's JSClassSearch: the classes of the project's files that extend or implement a class.
package com.intellij.lang.javascript.search;

import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.resolve.JSClassResolver;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.psi.PsiFile;
import com.intellij.util.Query;
import java.util.function.Function;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class JSClassSearch {
  public static Query<JSClass> searchClassInheritors(JSClass parent, boolean deep) {
    return search(parent, deep, JSClass::getSuperClasses);
  }

  public static Query<JSClass> searchInterfaceImplementations(JSClass parent, boolean deep) {
    return search(parent, deep, JSClass::getImplementedInterfaces);
  }

  /** The classes that list the parent (deep: or one of those found) among the supers the function gives. */
  private static Query<JSClass> search(JSClass parent, boolean deep, Function<JSClass, JSClass[]> supers) {
    return processor -> {
      Set<JSClass> found = new HashSet<>();
      Deque<JSClass> queue = new ArrayDeque<>(List.of(parent));
      while (!queue.isEmpty()) {
        JSClass current = queue.remove();
        for (PsiFile file : JSResolveUtil.getFiles(JSResolveUtil.getResolveScope(parent))) {
          for (JSClass candidate : JSClassResolver.findClasses(file, c -> JSPsiImplUtils.containsEquivalent(supers.apply(c), current))) {
            if (!found.add(candidate)) continue;
            if (!processor.process(candidate)) return false;
            if (deep) queue.add(candidate);
          }
        }
      }
      return true;
    };
  }
}
