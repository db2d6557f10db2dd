// Stand-in for the JavaScript plug-in's TypeScript element types: `import x = require("m")` and `export = x`.
package com.intellij.lang.typescript;

import com.intellij.lang.ecmascript6.psi.impl.ES6ImportExportImpl;
import com.intellij.lang.javascript.psi.impl.JSKinds;
import com.intellij.psi.tree.IElementType;

public interface TypeScriptElementTypes {
  IElementType IMPORT_STATEMENT = JSKinds.kind(ES6ImportExportImpl.TypeScriptImport::new, "ImportEqualsDeclaration");
  /** Added: an ExportAssignment written with `=`. */
  IElementType EXPORT_ASSIGNMENT = JSKinds.kind(ES6ImportExportImpl.TypeScriptExport::new, "ExportEqualsAssignment");
  IElementType INDEX_SIGNATURE = JSKinds.kind("IndexSignature");
}
