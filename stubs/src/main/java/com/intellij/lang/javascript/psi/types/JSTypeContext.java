// Stand-in for the JavaScript plug-in's JSTypeContext: the same contexts as JSContext.
package com.intellij.lang.javascript.psi.types;

public interface JSTypeContext {
  JSContext STATIC = JSContext.STATIC;
  JSContext INSTANCE = JSContext.INSTANCE;
  JSContext UNKNOWN = JSContext.UNKNOWN;
}
