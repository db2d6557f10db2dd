package com.intellij.javascript.nodejs;

import com.intellij.execution.ExecutionException;

/**
 * Moves files between this machine and the place where a remote interpreter runs, and tells where a local file
 * is found there.
 */
public abstract class NodeFileTransfer {
  /** The path under which the remote interpreter sees the local file. */
  public abstract String getRemotePath(String localPath) throws ExecutionException;
}
