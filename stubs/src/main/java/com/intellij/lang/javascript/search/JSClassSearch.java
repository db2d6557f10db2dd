// Stand-in for the JavaScript plug-in's JSClassSearch: the classes of the project's files that extend or implement a class.
package com.intellij.lang.javascript.search;

import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.resolve.JSClassResolver;
import com.intellij.lang.javascript.psi.resolve.JSInheritanceUtil;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.psi.PsiFile;
import com.intellij.util.Query;
import java.util.function.Function;

public class JSClassSearch {
  public static Query<JSClass> searchClassInheritors(JSClass parent, boolean deep) {
    return search(parent, deep, JSClass::getSuperClasses);
  }

  public static Query<JSClass> searchInterfaceImplementations(JSClass parent, boolean deep) {
    return search(parent, deep, JSClass::getImplementedInterfaces);
  }

  private static Query<JSClass> search(JSClass parent, boolean deep, Function<JSClass, JSClass[]> supers) {
    return processor -> {
      for (PsiFile file : JSResolveUtil.getFiles(JSResolveUtil.getResolveScope(parent))) {
        for (JSClass candidate : JSClassResolver.findClasses(file, c -> c != parent)) {
          boolean direct = JSPsiImplUtils.containsEquivalent(supers.apply(candidate), parent);
          if ((direct || deep && JSInheritanceUtil.isParentClass(candidate, parent)) && !processor.process(candidate)) return false;
        }
      }
      return true;
    };
  }
}
