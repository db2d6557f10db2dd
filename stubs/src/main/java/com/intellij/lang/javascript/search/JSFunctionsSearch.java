// Stand-in for the JavaScript plug-in's JSFunctionsSearch: the methods of subclasses (or implementations) with a method's name and kind.
package com.intellij.lang.javascript.search;

import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.util.Query;
import java.util.function.BiFunction;

public class JSFunctionsSearch {
  public static Query<JSFunction> searchOverridingFunctions(JSFunction function, boolean deep) {
    return search(function, JSClassSearch::searchClassInheritors, deep);
  }

  public static Query<JSFunction> searchImplementingFunctions(JSFunction function, boolean deep) {
    return search(function, JSClassSearch::searchInterfaceImplementations, deep);
  }

  private static Query<JSFunction> search(JSFunction function, BiFunction<JSClass, Boolean, Query<JSClass>> classes, boolean deep) {
    JSClass owner = JSUtils.getMemberContainingClass(function);
    return processor -> owner == null || classes.apply(owner, deep).forEach(c -> {
      JSFunction found = c.findFunctionByNameAndKind(function.getName(), function.getKind());
      return found == null || processor.process(found);
    });
  }
}
