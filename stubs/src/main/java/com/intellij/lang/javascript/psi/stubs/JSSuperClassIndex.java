// Stand-in for the JavaScript plug-in's JSSuperClassIndex: classes under the name of the class they extend.
package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.ecma6.ES6ReferenceList;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.psi.stubs.StubIndexKey;
import com.intellij.util.ArrayUtil;

public class JSSuperClassIndex {
  public static final StubIndexKey<String, JSClass> KEY = StubIndexKey.createIndexKey("js.class.super", element -> {
    ES6ReferenceList extendsList = element instanceof JSClass ? ((JSClass)element).getExtendsList() : null;
    String text = extendsList == null ? null : ArrayUtil.getFirstElement(extendsList.getReferenceTexts());
    return text == null ? null : text.replaceAll("<.*", "").trim();
  });
}
