// Stand-in for the JavaScript plug-in's JSModulePattern: a path with at most one `*`.
package com.intellij.lang.javascript.frameworks.modules;

public class JSModulePattern {
  final String myPrefix;
  final String mySuffix;

  JSModulePattern(String pattern) {
    int star = pattern.indexOf('*');
    myPrefix = star < 0 ? pattern : pattern.substring(0, star);
    mySuffix = star < 0 ? null : pattern.substring(star + 1);
  }
}
