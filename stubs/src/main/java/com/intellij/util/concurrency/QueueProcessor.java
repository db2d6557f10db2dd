// Stand-in for the host IDE's QueueProcessor: items handed to a consumer one at a time on a daemon thread.
package com.intellij.util.concurrency;

import com.intellij.openapi.application.ModalityState;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

public class QueueProcessor<T> {
  private final Consumer<T> myConsumer;
  private final AtomicInteger myPending = new AtomicInteger();
  private final ExecutorService myExecutor = Executors.newSingleThreadExecutor(r -> {
    Thread thread = new Thread(r, "QueueProcessor");
    thread.setDaemon(true);
    return thread;
  });

  public QueueProcessor(Consumer<T> consumer) {
    myConsumer = consumer;
  }

  public void add(T item) {
    myPending.incrementAndGet();
    myExecutor.execute(() -> {
      try {
        myConsumer.accept(item);
      }
      finally {
        myPending.decrementAndGet();
      }
    });
  }

  /**
   * The modality state is ignored in this stub, unlike IntelliJ's QueueProcessor, which waits for
   * that modality before handling the item.
   */
  public void add(T item, ModalityState state) {
    add(item);
  }

  public boolean isEmpty() {
    return myPending.get() == 0;
  }
}
