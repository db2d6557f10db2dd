// Stand-in for the host IDE's Application: UI work on the AWT event thread and the application message bus.
package com.intellij.openapi.application;

import com.intellij.util.messages.MessageBus;

import java.awt.EventQueue;

public interface Application {
  MessageBus MESSAGE_BUS = new MessageBus();

  default boolean isDispatchThread() {
    return EventQueue.isDispatchThread();
  }

  default void invokeLater(Runnable runnable) {
    EventQueue.invokeLater(runnable);
  }

  default MessageBus getMessageBus() {
    return MESSAGE_BUS;
  }
}
