// Stand-in for the JavaScript plug-in's ES6 element types: import declarations, their specifiers and from clause, default exports.
package com.intellij.lang.ecmascript6;

import com.intellij.lang.ecmascript6.psi.impl.ES6ImportExportImpl;
import com.intellij.lang.javascript.psi.impl.JSKinds;
import com.intellij.psi.tree.IElementType;

public interface ES6ElementTypes {
  IElementType IMPORT_DECLARATION = JSKinds.kind(ES6ImportExportImpl.Declaration::new, "ImportDeclaration");
  IElementType IMPORT_SPECIFIER = JSKinds.kind(ES6ImportExportImpl.Specifier::new, "ImportSpecifier");
  /** Added: `from "module"` of an import or export declaration. */
  IElementType FROM_CLAUSE = JSKinds.kind(ES6ImportExportImpl.FromClause::new, "FromClause");
  /** `export default x;`, and added around a class or function declared `export default`. */
  IElementType EXPORT_DEFAULT_ASSIGNMENT = JSKinds.kind(ES6ImportExportImpl.DefaultAssignment::new, "ExportAssignment");
  IElementType COMPUTED_NAME = JSKinds.kind("ComputedPropertyName");
}
