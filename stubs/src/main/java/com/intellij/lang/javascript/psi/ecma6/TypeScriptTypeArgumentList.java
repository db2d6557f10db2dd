// Stand-in for the JavaScript plug-in's TypeScriptTypeArgumentList: <T1, T2>.
package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSElement;

public interface TypeScriptTypeArgumentList extends JSElement {
  JSTypeDeclaration[] getTypeArguments();
}
