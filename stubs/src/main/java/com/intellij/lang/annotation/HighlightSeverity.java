// Stand-in for the host IDE's HighlightSeverity.
package com.intellij.lang.annotation;

public class HighlightSeverity {
  public static final HighlightSeverity WARNING = new HighlightSeverity("WARNING");
  public static final HighlightSeverity ERROR = new HighlightSeverity("ERROR");
  /**
   * Only a name: the host's severity also carries an ordering value.
   */
  private final String myName;

  public HighlightSeverity(String name) {
    myName = name;
  }

  @Override
  public String toString() {
    return myName;
  }
}
