// Stand-in for the host IDE's XmlAttributeDescriptor.
package com.intellij.xml;

public interface XmlAttributeDescriptor {
  String getName();
}
