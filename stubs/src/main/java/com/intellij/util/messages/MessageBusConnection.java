// Stand-in for the host IDE's message bus connection: its subscriptions end when it is disposed.
package com.intellij.util.messages;

import com.intellij.openapi.Disposable;

import java.util.ArrayList;
import java.util.List;

public class MessageBusConnection implements Disposable {
  private final MessageBus myBus;
  private final List<Object> myHandlers = new ArrayList<>();

  MessageBusConnection(MessageBus bus) {
    myBus = bus;
  }

  public <L> void subscribe(Topic<L> topic, L handler) {
    myHandlers.add(handler);
    myBus.subscribe(topic, handler);
  }

  @Override
  public void dispose() {
    myHandlers.forEach(myBus::unsubscribe);
    myHandlers.clear();
  }
}
