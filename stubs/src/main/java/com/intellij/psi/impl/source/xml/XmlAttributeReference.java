// Stand-in for the host IDE's XmlAttributeReference: the name of an attribute, referring to its declaration.
package com.intellij.psi.impl.source.xml;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.xml.XmlAttribute;

public class XmlAttributeReference implements PsiReference {
  private final XmlAttribute myAttribute;

  public XmlAttributeReference(XmlAttribute attribute) {
    myAttribute = attribute;
  }

  @Override
  public XmlAttribute getElement() {
    return myAttribute;
  }

  @Override
  public TextRange getRangeInElement() {
    return new TextRange(0, myAttribute.getName() == null ? 0 : myAttribute.getName().length());
  }

  /** Attributes are declared by a type's properties, which the host does not hand out as elements here. */
  @Override
  public PsiElement resolve() {
    return null;
  }

  @Override
  public String getCanonicalText() {
    return myAttribute.getName();
  }

  @Override
  public boolean isReferenceTo(PsiElement element) {
    // Always false here; IntelliJ's compares the element with what the reference resolves to.
    return false;
  }
}
