// Stand-in for the JavaScript plug-in's JSTypeSubstitutor: generic parameter names to their arguments.
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;

import java.util.HashMap;

public class JSTypeSubstitutor extends HashMap<String, JSType> {
  public static final JSTypeSubstitutor EMPTY = new JSTypeSubstitutor();
}
