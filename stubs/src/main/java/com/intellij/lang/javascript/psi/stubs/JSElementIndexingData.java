// Stand-in for the JavaScript plug-in's JSElementIndexingData: the implicit elements an element declares.
package com.intellij.lang.javascript.psi.stubs;

import java.util.Collection;

public interface JSElementIndexingData {
  Collection<JSImplicitElement> getImplicitElements();
}
