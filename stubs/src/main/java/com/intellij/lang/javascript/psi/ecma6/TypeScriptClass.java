// Stand-in for the JavaScript plug-in's TypeScriptClass: a class of a .ts file.
package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import java.util.Collection;

public interface TypeScriptClass extends JSClass {
  /** The constructors of the superclass when this class inherits them from an expression rather than a class. */
  Collection<JSFunction> getIndirectSuperConstructors();

  /** The constructor and its overload declarations. */
  JSFunction[] getConstructors();
}
