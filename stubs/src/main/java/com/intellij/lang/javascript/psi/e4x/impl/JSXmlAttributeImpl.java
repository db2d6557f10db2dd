// Stand-in for the JavaScript plug-in's JSX attribute PSI element: a name, = and a value; its name refers to the
// attribute's declaration.
package com.intellij.lang.javascript.psi.e4x.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.impl.JSElementImpl;
import com.intellij.psi.PsiReference;
import com.intellij.psi.impl.source.xml.XmlAttributeReference;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlTag;

public class JSXmlAttributeImpl extends JSElementImpl implements XmlAttribute {
  public JSXmlAttributeImpl(ASTNode node) {
    super(node);
  }

  @Override
  public XmlTag getParent() {
    return (XmlTag)super.getParent();
  }

  @Override
  public PsiReference getReference() {
    return new XmlAttributeReference(this);
  }
}
