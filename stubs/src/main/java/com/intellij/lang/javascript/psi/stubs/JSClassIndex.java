// Stand-in for the JavaScript plug-in's class index: classes and interfaces by their name, written after `^`.
package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.psi.stubs.StubIndexKey;

public class JSClassIndex {
  public static final StubIndexKey<String, JSElement> KEY =
    StubIndexKey.createIndexKey("js.class.index", element -> element instanceof JSClass ? "^" + ((JSClass)element).getName() : null);
}
