// Stand-in for the host IDE's Language.
package com.intellij.lang;

public class Language {
  public static final Language ANY = new Language("");
  private final String myId;

  protected Language(String id) {
    myId = id;
  }

  public String getID() {
    return myId;
  }

  @Override
  public String toString() {
    return "Language: " + myId;
  }

  public boolean isKindOf(Language another) {
    // Identity only; the IDE also counts a language as a kind of its base languages.
    return this == another;
  }
}
