// Stand-in for the host IDE's ParametersListUtil: splits a command-line string at blanks, keeping
// double-quoted parts together (quotes removed).
package com.intellij.util.execution;

import java.util.ArrayList;
import java.util.List;

public final class ParametersListUtil {
  public static List<String> parse(String parameters) {
    List<String> result = new ArrayList<>();
    StringBuilder current = null;
    boolean inQuotes = false;
    for (char c : parameters.toCharArray()) {
      // A backslash has no special meaning here, whereas the platform's parser lets it escape a
      // quote.
      if (c == '"') {
        inQuotes = !inQuotes;
        if (current == null) current = new StringBuilder();
      }
      else if (Character.isWhitespace(c) && !inQuotes) {
        if (current != null) result.add(current.toString());
        current = null;
      }
      else {
        if (current == null) current = new StringBuilder();
        current.append(c);
      }
    }
    if (current != null) result.add(current.toString());
    return result;
  }
}
