// Stand-in for the JavaScript plug-in's JSContext: whether a name is the static side (the class or namespace itself)
// or an instance.
package com.intellij.lang.javascript.psi.types;

public enum JSContext {
  STATIC, INSTANCE, UNKNOWN;

  public boolean isCompatibleWith(JSContext other) {
    return this == UNKNOWN || other == UNKNOWN || this == other;
  }
}
