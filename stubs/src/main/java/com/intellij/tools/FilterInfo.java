// Stand-in for the host IDE's FilterInfo: an output filter of an external tool (a pattern with
// $FILE_PATH$, $LINE$, $COLUMN$, $MESSAGE$ macros).
package com.intellij.tools;

import java.util.Objects;

public class FilterInfo {
  private final String myRegExp;
  private final String myName;
  private final String myDescription;

  public FilterInfo(String regExp, String name, String description) {
    myRegExp = regExp;
    myName = name;
    myDescription = description;
  }

  /**
   * Only the pattern can be read back here; the IDE's class also exposes the name and description.
   */
  public String getRegExp() {
    return myRegExp;
  }

  public FilterInfo createCopy() {
    return new FilterInfo(myRegExp, myName, myDescription);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof FilterInfo && Objects.equals(myRegExp, ((FilterInfo)o).myRegExp) &&
           Objects.equals(myName, ((FilterInfo)o).myName) && Objects.equals(myDescription, ((FilterInfo)o).myDescription);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myRegExp, myName, myDescription);
  }
}
