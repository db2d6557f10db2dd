// Stand-in for the JavaScript plug-in's JSStubElementType (no stubs are built here).
package com.intellij.lang.javascript.psi;

import com.intellij.psi.stubs.IStubElementType;

public class JSStubElementType<S, P> extends IStubElementType<S, P> {
  public JSStubElementType(String debugName) {
    super(debugName);
  }
}
