// Stand-in for the JavaScript plug-in's symbol index: named declarations by their name.
package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.psi.stubs.StubIndexKey;

public class JSSymbolIndex2 {
  public static final StubIndexKey<String, JSElement> KEY =
    StubIndexKey.createIndexKey("js.symbol.index2", element -> element instanceof JSQualifiedNamedElement ? ((JSQualifiedNamedElement)element).getName() : null);
}
