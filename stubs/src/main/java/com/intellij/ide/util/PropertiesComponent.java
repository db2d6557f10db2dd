// Stand-in for the host IDE's per-project string properties, kept in memory for the session.
package com.intellij.ide.util;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PropertiesComponent {
  private static final Key<PropertiesComponent> KEY = Key.create("PropertiesComponent");
  private final Map<String, String> myValues = new ConcurrentHashMap<>();

  public static synchronized PropertiesComponent getInstance(Project project) {
    PropertiesComponent component = project.getUserData(KEY);
    if (component == null) project.putUserData(KEY, component = new PropertiesComponent());
    return component;
  }

  public String getValue(String name) {
    return myValues.get(name);
  }

  public void setValue(String name, String value) {
    if (value == null) myValues.remove(name);
    else myValues.put(name, value);
  }
}
