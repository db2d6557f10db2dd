// Stand-in for the JavaScript plug-in's ES6ExportDefaultAssignment.
package com.intellij.lang.ecmascript6.psi;

public interface ES6ExportDefaultAssignment extends JSExportAssignment {
}
