// Stand-in for the JavaScript plug-in's ES6ImportDeclaration.
package com.intellij.lang.ecmascript6.psi;

import com.intellij.lang.javascript.psi.JSStatement;

public interface ES6ImportDeclaration extends JSStatement {
  ES6FromClause getFromClause();

  /** The names in braces. */
  ES6ImportSpecifier[] getImportSpecifiers();
}
