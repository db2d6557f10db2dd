// Stand-in for the JavaScript plug-in's FunctionCollector: the functions of classes by name and kind.
package com.intellij.lang.javascript.validation;

import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.util.Function;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class FunctionCollector {
  private final Map<String, JSFunction> myFunctions = new LinkedHashMap<>();

  /** Adds the functions of the class and its supers that pass the filter; the nearest of a name and kind wins. */
  public static FunctionCollector collectAllVisibleClassFunctions(JSClass jsClass, FunctionCollector collector, Function<JSFunction, Boolean> filter) {
    if (collector == null) collector = new FunctionCollector();
    for (JSFunction function : jsClass.getFunctions()) {
      if (filter.fun(function)) collector.myFunctions.putIfAbsent(function.getName() + function.getKind(), function);
    }
    for (JSClass superClass : jsClass.getSupers()) collectAllVisibleClassFunctions(superClass, collector, filter);
    return collector;
  }

  public void removeFunctionByNameAndKind(String name, JSFunction.FunctionKind kind) {
    myFunctions.remove(name + kind);
  }

  public Collection<JSFunction> getFunctions() {
    return myFunctions.values();
  }
}
