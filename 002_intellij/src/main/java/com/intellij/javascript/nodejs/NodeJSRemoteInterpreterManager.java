package com.intellij.javascript.nodejs;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.project.Project;
import com.intellij.remote.RemoteSdkAdditionalData;
import com.intellij.util.PathMappingSettings;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The remote Node.js interpreters set up in the IDE, each known by its remote URL (the path a run configuration
 * stores for it), with how to reach it and how paths map.
 */
public class NodeJSRemoteInterpreterManager {
  private static final NodeJSRemoteInterpreterManager INSTANCE = new NodeJSRemoteInterpreterManager();
  private final Map<String, RemoteSdkAdditionalData> myInterpreters = new ConcurrentHashMap<>();

  public static NodeJSRemoteInterpreterManager getInstance() {
    return INSTANCE;
  }

  /** Sets up a remote interpreter, as the interpreter settings do. */
  public void addInterpreter(String remoteUrl, RemoteSdkAdditionalData data) {
    myInterpreters.put(remoteUrl, data);
  }

  public RemoteSdkAdditionalData getRemoteSdkAdditionalData(Project project, String remoteUrl) throws ExecutionException {
    RemoteSdkAdditionalData data = remoteUrl == null ? null : myInterpreters.get(remoteUrl);
    if (data == null) throw new ExecutionException("Remote Node.js interpreter not found: " + remoteUrl);
    return data;
  }

  /** A copy of the interpreter's path mappings, for one run to use. */
  public PathMappingSettings setupMappings(Project project, RemoteSdkAdditionalData data) {
    return new PathMappingSettings(data.getPathMappings().getPathMappings());
  }
}
