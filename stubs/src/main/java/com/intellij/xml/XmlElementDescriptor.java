// Stand-in for the host IDE's XmlElementDescriptor: what a tag may hold.
package com.intellij.xml;

import com.intellij.psi.xml.XmlTag;

public interface XmlElementDescriptor {
  XmlAttributeDescriptor[] getAttributesDescriptors(XmlTag context);
}
