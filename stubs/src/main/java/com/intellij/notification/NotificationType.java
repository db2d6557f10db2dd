// Stand-in for the host IDE's NotificationType: the severity of a notification.
package com.intellij.notification;

public enum NotificationType {
  INFORMATION, WARNING, ERROR
}
