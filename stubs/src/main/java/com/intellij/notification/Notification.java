// Stand-in for the host IDE's Notification: a balloon, printed to standard output.
package com.intellij.notification;

import com.intellij.openapi.project.Project;

public class Notification {
  private final String myGroupId;
  private final String myTitle;
  private final String myContent;
  private final NotificationType myType;
  private final NotificationListener myListener;
  private boolean myImportant;
  private boolean myExpired;

  public Notification(String groupId, String title, String content, NotificationType type, NotificationListener listener) {
    myGroupId = groupId;
    myTitle = title;
    myContent = content;
    myType = type;
    myListener = listener;
  }

  public String getContent() {
    return myContent;
  }

  public NotificationListener getListener() {
    return myListener;
  }

  public void notify(Project project) {
    System.out.println("[" + myGroupId + " " + myType + "] " + myTitle + " " + myContent);
  }

  public boolean isImportant() {
    return myImportant;
  }

  public void setImportant(boolean important) {
    myImportant = important;
  }

  public boolean isExpired() {
    return myExpired;
  }

  /**
   * Only sets the flag; the platform also hides a shown balloon.
   */
  public void expire() {
    myExpired = true;
  }
}
