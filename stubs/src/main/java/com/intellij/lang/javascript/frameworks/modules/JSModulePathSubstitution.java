// Stand-in for the JavaScript plug-in's JSModulePathSubstitution: one entry of tsconfig's "paths".
package com.intellij.lang.javascript.frameworks.modules;

import java.util.List;

public class JSModulePathSubstitution {
  private final String myPattern;
  private final List<String> myMappings;

  public JSModulePathSubstitution(String pattern, List<String> mappings) {
    myPattern = pattern;
    myMappings = mappings;
  }

  public String getPattern() {
    return myPattern;
  }

  public List<String> getMappings() {
    return myMappings;
  }
}
