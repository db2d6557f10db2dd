// Stand-in for the JavaScript plug-in's JSEmbeddedContent: script embedded in another language (no such files here).
package com.intellij.lang.javascript.psi;

public interface JSEmbeddedContent extends JSElement {
}
