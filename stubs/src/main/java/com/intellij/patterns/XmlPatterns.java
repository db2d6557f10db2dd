// Stand-in for the host IDE's XmlPatterns.
package com.intellij.patterns;

import com.intellij.psi.xml.XmlAttribute;

public class XmlPatterns {
  public static PsiElementPattern<XmlAttribute> xmlAttribute() {
    return new PsiElementPattern<>((o, context) -> o instanceof XmlAttribute);
  }
}
