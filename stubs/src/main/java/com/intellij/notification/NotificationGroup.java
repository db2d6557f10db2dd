// Stand-in for the host IDE's NotificationGroup: creates notifications under one group id.
package com.intellij.notification;

public class NotificationGroup {
  private final String myDisplayId;

  private NotificationGroup(String displayId) {
    myDisplayId = displayId;
  }

  public static NotificationGroup balloonGroup(String displayId) {
    return new NotificationGroup(displayId);
  }

  public Notification createNotification(String title, String content, NotificationType type, NotificationListener listener) {
    return new Notification(myDisplayId, title, content, type, listener);
  }

  /**
   * Ignores the tool window id, so every group acts alike here, unlike the platform's display
   * types.
   */
  public static NotificationGroup toolWindowGroup(String displayId, String toolWindowId) {
    return new NotificationGroup(displayId);
  }

  public static NotificationGroup logOnlyGroup(String displayId) {
    return new NotificationGroup(displayId);
  }
}
