// Stand-in for the JavaScript plug-in's JSPackage (ActionScript packages; none here).
package com.intellij.lang.javascript.psi.ecmal4;

public interface JSPackage extends JSQualifiedNamedElement {
}
