// Stand-in for the JavaScript plug-in's JSImplicitElementProvider: an element that declares implicit elements.
package com.intellij.lang.javascript.psi;

import com.intellij.lang.javascript.psi.stubs.JSElementIndexingData;

public interface JSImplicitElementProvider extends JSElement {
  JSElementIndexingData getIndexingData();
}
