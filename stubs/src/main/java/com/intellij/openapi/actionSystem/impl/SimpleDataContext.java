// Stand-in for the host IDE's SimpleDataContext: a map of values over an optional parent context.
package com.intellij.openapi.actionSystem.impl;

import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.project.Project;

import java.util.Map;

public final class SimpleDataContext implements DataContext {
  private final Map<String, Object> myData;
  private final DataContext myParent;

  private SimpleDataContext(Map<String, Object> data, DataContext parent) {
    myData = data;
    myParent = parent;
  }

  public static DataContext getSimpleContext(Map<String, Object> data, DataContext parent) {
    return new SimpleDataContext(data, parent);
  }

  public static DataContext getProjectContext(Project project) {
    return getSimpleContext(Map.of(CommonDataKeys.PROJECT.getName(), project), null);
  }

  @Override
  public Object getData(String dataId) {
    Object value = myData.get(dataId);
    return value != null || myParent == null ? value : myParent.getData(dataId);
  }
}
