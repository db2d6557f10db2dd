// Stand-in for the JavaScript plug-in's JSNamespace: a qualified name whose members are looked for, static or instance.
package com.intellij.lang.javascript.psi;

import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSTypeSubstitutor;
import com.intellij.openapi.util.Key;

public interface JSNamespace {
  Key<JSTypeSubstitutor> GENERIC_ARGUMENTS_KEY = Key.create("js.namespace.generic.arguments");

  JSQualifiedName getQualifiedName();

  JSContext getJSContext();

  boolean isExplicitlyDeclared();

  <T> T getUserData(Key<T> key);

  <T> void putUserData(Key<T> key, T value);
}
