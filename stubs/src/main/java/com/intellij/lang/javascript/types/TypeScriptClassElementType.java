// Stand-in for the JavaScript plug-in's TypeScriptClassElementType (no stubs are built here).
package com.intellij.lang.javascript.types;

import com.intellij.lang.javascript.psi.JSStubElementType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptClass;
import com.intellij.lang.javascript.psi.stubs.TypeScriptClassStub;

public class TypeScriptClassElementType extends JSStubElementType<TypeScriptClassStub, TypeScriptClass> {
  public TypeScriptClassElementType(String debugName) {
    super(debugName);
  }
}
