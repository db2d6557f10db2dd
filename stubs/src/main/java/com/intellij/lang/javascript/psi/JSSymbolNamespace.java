// Stand-in for the JavaScript plug-in's JSSymbolNamespace: the namespace of a symbol.
package com.intellij.lang.javascript.psi;

public interface JSSymbolNamespace extends JSNamespace {
}
