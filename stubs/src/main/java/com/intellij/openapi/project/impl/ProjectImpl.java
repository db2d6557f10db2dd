// Stand-in for the host IDE's project implementation: a folder, its services and disposal.
package com.intellij.openapi.project.impl;

import com.intellij.openapi.project.Project;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ProjectImpl implements Project {
  private final File myBaseDir;
  private final Map<Class<?>, Object> myServices = new ConcurrentHashMap<>();

  public ProjectImpl(File baseDir) {
    myBaseDir = baseDir.getAbsoluteFile();
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T> T getService(Class<T> serviceClass) {
    return (T)myServices.computeIfAbsent(serviceClass, c -> {
      try {
        try {
          return c.getDeclaredConstructor(Project.class).newInstance(this);
        }
        catch (NoSuchMethodException e) {
          return c.getDeclaredConstructor().newInstance();
        }
      }
      catch (ReflectiveOperationException e) {
        throw new IllegalStateException("Cannot create service " + c.getName(), e);
      }
    });
  }

  @Override
  public String getName() {
    return myBaseDir.getName();
  }

  @Override
  public String getBasePath() {
    return myBaseDir.getPath().replace(File.separatorChar, '/');
  }

  @Override
  public void dispose() {
  }
}
