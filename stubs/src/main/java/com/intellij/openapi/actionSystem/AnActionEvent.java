// Stand-in for the host IDE's AnActionEvent: the place an action was invoked from.
package com.intellij.openapi.actionSystem;

public class AnActionEvent {
  private final String myPlace;

  public AnActionEvent(String place) {
    myPlace = place;
  }

  public String getPlace() {
    return myPlace;
  }
}
