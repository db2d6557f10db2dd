/*
 * A base for TypeScript class elements that exist only as parsed trees: the stub constructor
 * always throws and getStub always returns null. getFunctionsMap groups the class's functions by
 * name for lookups.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.impl.ES6ClassImpl;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.util.ArrayUtil;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A class of a .ts file over its tree (stubs are not built here: trees are parsed), with its functions by name.
 */
public abstract class TypeScriptClassBase<S> extends ES6ClassImpl {
  protected TypeScriptClassBase(ASTNode node) {
    super(node);
  }

  protected TypeScriptClassBase(S stub, IStubElementType<?, ?> elementType) {
    super(null);
    throw new UnsupportedOperationException("No stubs are built here: a class comes from its tree");
  }

  public S getStub() {
    return null;
  }

  /** The functions by name: one function, or an array of a name's overloads in source order. */
  protected Map<String, Object> getFunctionsMap() {
    Map<String, Object> map = new LinkedHashMap<>();
    for (JSFunction function : getFunctions()) {
      String name = function.getName();
      if (name == null) continue;
      Object old = map.get(name);
      // The value widens from one JSFunction to an array on the second overload and grows by
      // append after that. For foo(a), foo(a, b), bar() the map holds foo with both foos and bar
      // with its function, so callers must check the value's type. Unnamed functions are skipped.
      map.put(name, old == null ? function : old instanceof JSFunction ? new JSFunction[]{(JSFunction)old, function} : ArrayUtil.append((JSFunction[])old, function));
    }
    return map;
  }
}
