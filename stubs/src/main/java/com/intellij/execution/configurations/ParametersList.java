// Stand-in for the host IDE's ParametersList: the arguments of a command line.
package com.intellij.execution.configurations;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ParametersList {
  private final List<String> myParameters = new ArrayList<>();

  public void add(String parameter) {
    myParameters.add(parameter);
  }

  public void prependAll(String... parameters) {
    myParameters.addAll(0, Arrays.asList(parameters));
  }

  /** Splits a parameter string at spaces outside double quotes; the quotes are dropped. */
  public static String[] parse(String string) {
    // Backslashes stay plain characters here, so \" still toggles quoting; the IDE's parser keeps
    // an escaped quote inside the argument.
    List<String> result = new ArrayList<>();
    StringBuilder current = null;
    boolean quoted = false;
    for (char c : string.toCharArray()) {
      if (c == '"') quoted = !quoted;
      else if (Character.isWhitespace(c) && !quoted) {
        if (current != null) result.add(current.toString());
        current = null;
        continue;
      }
      if (current == null) current = new StringBuilder();
      if (c != '"') current.append(c);
    }
    if (current != null) result.add(current.toString());
    return result.toArray(new String[0]);
  }

  public List<String> getList() {
    return new ArrayList<>(myParameters);
  }

  public List<String> getParameters() {
    return getList();
  }
}
