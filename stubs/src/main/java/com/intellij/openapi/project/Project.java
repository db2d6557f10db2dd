// Stand-in for the host IDE's Project: a named folder on disk that holds per-project user data and services.
package com.intellij.openapi.project;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Project extends UserDataHolderBase implements Disposable {
  public static final String DIRECTORY_STORE_FOLDER = ".idea";
  private final String myBasePath;
  private final Map<Class<?>, Object> myServices = new ConcurrentHashMap<>();
  private volatile boolean myDisposed;

  public Project(String basePath) {
    myBasePath = FileUtil.toSystemIndependentName(new File(basePath).getAbsolutePath());
  }

  public String getName() {
    return new File(myBasePath).getName();
  }

  public String getBasePath() {
    return myBasePath;
  }

  public VirtualFile getBaseDir() {
    return LocalFileSystem.getInstance().findFileByPath(myBasePath);
  }

  /** The project-level service of the class, created on first use (see ServiceManager). */
  @SuppressWarnings("unchecked")
  public <T> T getService(Class<T> serviceClass) {
    Object service = myServices.get(serviceClass);
    if (service == null) {
      synchronized (myServices) {
        service = myServices.get(serviceClass);
        if (service == null) {
          service = ServiceManager.createService(serviceClass, this);
          myServices.put(serviceClass, service);
        }
      }
    }
    return (T)service;
  }

  public boolean isDefault() {
    return false;
  }

  public Condition<?> getDisposed() {
    return o -> myDisposed;
  }

  public boolean isOpen() {
    return !myDisposed;
  }

  public boolean isDisposed() {
    return myDisposed;
  }

  @Override
  public void dispose() {
    // This only sets the flag, and services kept in myServices are not disposed, unlike the
    // platform, which disposes a project's services with it.
    myDisposed = true;
  }
}
