// Stand-in for the host IDE's project implementation: a folder, its services and disposal.
package com.intellij.openapi.project.impl;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ProjectImpl extends UserDataHolderBase implements Project {
  private final File myBaseDir;
  private final Map<Class<?>, Object> myServices = new ConcurrentHashMap<>();
  private volatile boolean myDisposed;

  public ProjectImpl(File baseDir) {
    myBaseDir = baseDir.getAbsoluteFile();
  }

  /** Does the host's registration of a service implementation (plugin.xml). */
  public <T> void registerService(Class<T> serviceClass, T implementation) {
    myServices.put(serviceClass, implementation);
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T> T getService(Class<T> serviceClass) {
    Object service = myServices.get(serviceClass);
    if (service == null) {
      synchronized (myServices) {
        service = myServices.get(serviceClass);
        if (service == null) {
          service = create(serviceClass);
          if (service != null) myServices.put(serviceClass, service);
        }
      }
    }
    return (T)service;
  }

  private Object create(Class<?> serviceClass) {
    try {
      try {
        return serviceClass.getDeclaredConstructor(Project.class).newInstance(this);
      }
      catch (NoSuchMethodException e) {
        return serviceClass.getDeclaredConstructor().newInstance();
      }
    }
    catch (ReflectiveOperationException e) {
      return null;
    }
  }

  @Override
  public String getName() {
    return myBaseDir.getName();
  }

  @Override
  public VirtualFile getBaseDir() {
    return LocalFileSystem.getInstance().findFileByIoFile(myBaseDir);
  }

  @Override
  public String getBasePath() {
    return myBaseDir.getPath().replace(File.separatorChar, '/');
  }

  @Override
  public boolean isDisposed() {
    return myDisposed;
  }

  @Override
  public boolean isDefault() {
    return false;
  }

  @Override
  public Condition<?> getDisposed() {
    return o -> myDisposed;
  }

  @Override
  public void dispose() {
    myDisposed = true;
  }
}
