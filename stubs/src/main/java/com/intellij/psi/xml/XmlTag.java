// Stand-in for the host IDE's XmlTag: here a JSX element (`<Foo a="1"/>`, `<div>...</div>`); no XML files are parsed.
package com.intellij.psi.xml;

import com.intellij.psi.PsiNamedElement;
import com.intellij.xml.XmlElementDescriptor;

public interface XmlTag extends PsiNamedElement {
  String getLocalName();

  XmlAttribute[] getAttributes();

  /** What the tag may have: its attributes. */
  XmlElementDescriptor getDescriptor();
}
