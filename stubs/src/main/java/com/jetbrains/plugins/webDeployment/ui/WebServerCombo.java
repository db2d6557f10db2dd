// Stand-in for the deployment plug-in's server combo: the servers that pass a filter, by name; a saved id that no server has stays listed.
package com.jetbrains.plugins.webDeployment.ui;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Pair;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.config.WebServersConfigManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComboBox;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class WebServerCombo extends JComboBox<WebServerCombo.Item> implements Disposable {
  private final List<ChangeListener> myListeners = new CopyOnWriteArrayList<>();
  private Project myProject;
  private Condition<WebServerConfig> myFilter = server -> true;
  private boolean myResetting;

  public WebServerCombo(boolean showProjectLevelServers, int visibleRowCount, boolean allowEmpty) {
    addActionListener(e -> {
      if (!myResetting) fireChanged();
    });
  }

  public void setProject(Project project) {
    myProject = project;
  }

  public void setWebServerFilter(Condition<WebServerConfig> filter) {
    myFilter = filter;
  }

  public void addChangeListener(ChangeListener listener) {
    myListeners.add(listener);
  }

  /** Lists the servers anew and selects the one with this id and name, or nothing when null. */
  public void reset(Pair<String, String> idAndName) {
    myResetting = true;
    try {
      removeAllItems();
      Item selected = null;
      for (WebServerConfig server : WebServersConfigManager.getInstance(myProject).getServers()) {
        if (!myFilter.value(server)) continue;
        Item item = new Item(server.getName(), server);
        addItem(item);
        if (idAndName != null && server.getId().equals(idAndName.first)) selected = item;
      }
      if (idAndName != null && selected == null) {
        addItem(selected = new Item(idAndName.second, null));
      }
      setSelectedItem(selected);
    }
    finally {
      myResetting = false;
    }
    fireChanged();
  }

  public void selectServer(WebServerConfig server) {
    reset(Pair.create(server.getId(), server.getName()));
  }

  public WebServerConfig getSelectedServer() {
    Item item = (Item)getSelectedItem();
    return item == null ? null : item.myServer;
  }

  private void fireChanged() {
    myListeners.forEach(listener -> listener.stateChanged(new ChangeEvent(this)));
  }

  @Override
  public void dispose() {
    myListeners.clear();
  }

  public static class Item {
    private final String myName;
    private final WebServerConfig myServer;

    Item(String name, WebServerConfig server) {
      myName = name;
      myServer = server;
    }

    @Override
    public String toString() {
      return myServer == null ? myName + " (not found)" : myServer.isProjectLevel() ? myName + " (project)" : myName;
    }
  }
}
