// Stand-in for the debugger connector's SingletonNotificationManager (org.jetbrains.notification): one notification at a time.
package org.jetbrains.notification;

import com.intellij.notification.Notification;
import com.intellij.notification.NotificationGroup;
import com.intellij.notification.NotificationListener;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.project.Project;

public class SingletonNotificationManager {
  private final NotificationGroup myGroup;
  private final NotificationType myType;
  private final NotificationListener myListener;
  private Notification myNotification;

  public SingletonNotificationManager(NotificationGroup group, NotificationType type, NotificationListener listener) {
    myGroup = group;
    myType = type;
    myListener = listener;
  }

  /** Shows the message unless the last one shown is still there; false then. */
  public synchronized boolean notify(String title, String content, Project project) {
    if (myNotification != null && !myNotification.isExpired()) return false;
    myNotification = myGroup.createNotification(title, content, myType, myListener);
    myNotification.notify(project);
    return true;
  }

  public synchronized void clear() {
    if (myNotification != null) myNotification.expire();
  }
}
