// Stand-in for the JavaScript plug-in's TypeScriptClassStub (no stubs are built here: trees are parsed).
package com.intellij.lang.javascript.psi.stubs;

public interface TypeScriptClassStub {
}
