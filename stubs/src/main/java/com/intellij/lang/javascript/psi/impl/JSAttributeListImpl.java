// Stand-in for the JavaScript plug-in's JSAttributeListImpl: the modifier keywords of a declaration.
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;

public class JSAttributeListImpl extends JSElementImpl implements JSAttributeList {
  public JSAttributeListImpl(ASTNode node) {
    super(node);
  }

  /** STATIC is written static (a StaticKeyword). */
  private boolean hasKeyword(Enum<?> modifier) {
    return getNode().findChildByType(JSKinds.kind(modifier.name().charAt(0) + modifier.name().substring(1).toLowerCase() + "Keyword")) != null;
  }

  @Override
  public boolean hasModifier(ModifierType modifier) {
    return hasKeyword(modifier);
  }

  @Override
  public AccessType getAccessType() {
    for (AccessType type : new AccessType[]{AccessType.PUBLIC, AccessType.PROTECTED, AccessType.PRIVATE}) {
      if (hasKeyword(type)) return type;
    }
    return AccessType.PACKAGE_LOCAL;
  }
}
