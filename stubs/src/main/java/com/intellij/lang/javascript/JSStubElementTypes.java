// Stand-in for the JavaScript plug-in's JSStubElementTypes: the element types of clauses and TypeScript functions.
package com.intellij.lang.javascript;

import com.intellij.psi.tree.IElementType;

public interface JSStubElementTypes {
  IElementType ES6_EXTENDS_LIST = JSElementTypes.EXTENDS_LIST;
  /**
   * Same object as FUNCTION_DECLARATION in this stub, so it cannot tell a TypeScript function from
   * any other; in the plug-in it is a type of its own.
   */
  IElementType TYPESCRIPT_FUNCTION = JSElementTypes.FUNCTION_DECLARATION;
}
