// Stand-in for the JavaScript plug-in's TypeScriptFunction: a function of a .ts file, with its overloads.
package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSFunction;
import java.util.List;

public interface TypeScriptFunction extends JSFunction {
  /** A bodiless declaration followed by another of the same name. */
  boolean isOverloadDeclaration();

  /** The overload declarations before this function, in source order. */
  List<TypeScriptFunction> getOverloadDeclarations();

  /** Declared with ?. */
  boolean isOptional();
}
