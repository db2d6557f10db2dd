// Stand-in for the host IDE's IStubElementType (no stubs are built here: trees are parsed).
package com.intellij.psi.stubs;

import com.intellij.psi.tree.IElementType;

/**
 * The IDE's class is abstract and makes stubs; this one is a plain element type.
 */
public class IStubElementType<S, P> extends IElementType {
  public IStubElementType(String debugName) {
    super(debugName);
  }
}
