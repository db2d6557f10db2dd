// Stand-in for the JavaScript plug-in's TypeScript type alias: `type Name = Type;`.
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.impl.JSElementImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;

public class TypeScriptTypeAliasImpl extends JSElementImpl implements JSQualifiedNamedElement, JSAttributeListOwner {
  public TypeScriptTypeAliasImpl(ASTNode node) {
    super(node);
  }

  /** The type written after `=`. */
  public JSType getAliasedType() {
    String text = getText();
    text = text.substring(text.indexOf('=') + 1).trim();
    return JSTypeUtils.createType(text.endsWith(";") ? text.substring(0, text.length() - 1) : text, JSTypeSourceFactory.createTypeSource(this, true));
  }
}
