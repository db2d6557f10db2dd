// Stand-in for the host IDE's XmlAttribute: here a JSX attribute.
package com.intellij.psi.xml;

import com.intellij.psi.PsiNamedElement;

public interface XmlAttribute extends PsiNamedElement {
  @Override
  XmlTag getParent();
}
