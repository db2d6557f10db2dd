// Stand-in for the host IDE's XmlFile (no XML files are parsed here).
package com.intellij.psi.xml;

import com.intellij.psi.PsiFile;

public interface XmlFile extends PsiFile {
}
