/*
 * A base for TypeScript function elements built from parsed trees only: the stub constructor
 * always throws and getStub is always null. getName routes through doGetName so that subclasses
 * can change the name without overriding getName.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.impl.JSFunctionImpl;
import com.intellij.lang.javascript.psi.impl.JSKinds;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.psi.stubs.IStubElementType;
import java.util.Collections;
import java.util.List;
import javax.swing.Icon;

/**
 * A function of a .ts file over its tree (stubs are not built here: trees are parsed).
 */
public abstract class TypeScriptFunctionBaseImpl<S, P> extends JSFunctionImpl {
  protected TypeScriptFunctionBaseImpl(ASTNode node) {
    super(node);
  }

  protected TypeScriptFunctionBaseImpl(S stub, IStubElementType type) {
    super(null);
    throw new UnsupportedOperationException("No stubs are built here: a function comes from its tree");
  }

  /**
   * Null even for elements of a stub type, so callers always work from the tree.
   */
  public S getStub() {
    return null;
  }

  @Override
  public String getName() {
    return doGetName();
  }

  protected String doGetName() {
    return super.getName();
  }

  /** The name: an identifier, or `constructor`. */
  public ASTNode findNameIdentifier() {
    return JSPsiImplUtils.findNameIdentifierOfFunction(getNode());
  }

  /** A function has no overloads before it unless a subclass finds some. */
  public List<P> getOverloadDeclarations() {
    return Collections.emptyList();
  }

  /** Declared with ? after the name. */
  protected boolean isFunctionOptional() {
    // Only a QuestionToken that is a direct child of the function's node counts, as in m?(): void.
    return getNode().findChildByType(JSKinds.kind("QuestionToken")) != null;
  }

  public Icon getIcon(int flags) {
    return null;
  }
}
