// Stand-in for the JavaScript plug-in's JSSuperClassIndex: classes by the names of their supers (a walk of the project's files).
package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.resolve.JSClassResolver;
import com.intellij.psi.stubs.StubIndexKey;

public class JSSuperClassIndex {
  public static final StubIndexKey<String, JSClass> KEY = new StubIndexKey<>(
    (name, file) -> JSClassResolver.findClasses(file, c -> JSPsiImplUtils.containsName(c.getSupers(), name)));
}
