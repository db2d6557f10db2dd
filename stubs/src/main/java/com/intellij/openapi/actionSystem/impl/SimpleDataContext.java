// Stand-in for the host IDE's SimpleDataContext: a map of data ids with an optional parent.
package com.intellij.openapi.actionSystem.impl;

import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.project.Project;

import java.util.HashMap;
import java.util.Map;

public class SimpleDataContext implements DataContext {
  private final Map<String, Object> myData;
  private final DataContext myParent;

  private SimpleDataContext(Map<String, Object> data, DataContext parent) {
    myData = data;
    myParent = parent;
  }

  public static DataContext getSimpleContext(String dataId, Object data, DataContext parent) {
    Map<String, Object> map = new HashMap<>();
    map.put(dataId, data);
    return new SimpleDataContext(map, parent);
  }

  public static DataContext getSimpleContext(String dataId, Object data) {
    return getSimpleContext(dataId, data, null);
  }

  public static DataContext getProjectContext(Project project) {
    return getSimpleContext(CommonDataKeys.PROJECT.getName(), project);
  }

  @Override
  public Object getData(String dataId) {
    Object data = myData.get(dataId);
    return data == null && myParent != null ? myParent.getData(dataId) : data;
  }
}
