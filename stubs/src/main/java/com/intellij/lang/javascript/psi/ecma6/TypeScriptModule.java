// Stand-in for the JavaScript plug-in's TypeScriptModule: `namespace A {}`, `module A {}` or `declare module "m" {}`.
package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSSourceElement;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;

public interface TypeScriptModule extends JSQualifiedNamedElement, JSSourceElement {
  /** A namespace: named by an identifier, not by a quoted module name. */
  boolean isInternal();
}
