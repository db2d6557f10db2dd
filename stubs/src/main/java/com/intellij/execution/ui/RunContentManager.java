// Stand-in for the host IDE's RunContentManager: the console tabs of a project's Run tool window
// (opening and closing is printed).
package com.intellij.execution.ui;

import com.intellij.execution.Executor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RunContentManager {
  private final List<RunContentDescriptor> myDescriptors = new CopyOnWriteArrayList<>();

  public void showRunContent(Executor executor, RunContentDescriptor descriptor) {
    myDescriptors.add(descriptor);
    System.out.println("[" + executor.getId() + " console opened] " + descriptor.getDisplayName());
  }

  public List<RunContentDescriptor> getAllDescriptors() {
    return List.copyOf(myDescriptors);
  }

  public boolean removeRunContent(Executor executor, RunContentDescriptor descriptor) {
    boolean removed = myDescriptors.remove(descriptor);
    if (removed) System.out.println("[" + executor.getId() + " console closed] " + descriptor.getDisplayName());
    return removed;
  }
}
