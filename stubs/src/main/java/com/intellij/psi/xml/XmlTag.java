// Stand-in for the host IDE's XmlTag (no XML files are parsed here).
package com.intellij.psi.xml;

import com.intellij.psi.PsiElement;

public interface XmlTag extends PsiElement {
  String getLocalName();
}
