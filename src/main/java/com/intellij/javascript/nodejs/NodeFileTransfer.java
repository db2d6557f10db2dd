/*
 * Contract for moving files to a remote node. It writes temporary files and returns their remote
 * paths, deletes remote files, and maps local paths to remote ones.
 */
package com.intellij.javascript.nodejs;

import com.intellij.execution.ExecutionException;

import org.jetbrains.annotations.NotNull;

/**
 * Moves the files a remote node run needs to the machine or container where it runs.
 */
public interface NodeFileTransfer {
  /**
   * Writes the content to a new file in the remote folder and returns its remote path.
   */
  @NotNull
  String copyToRemoteTmpFile(@NotNull String remoteDir, @NotNull String fileName, @NotNull String content) throws ExecutionException;

  /**
   * Removes the file at a remote path, such as one returned by copyToRemoteTmpFile.
   */
  void deleteRemote(@NotNull String remotePath) throws ExecutionException;

  /**
   * The path under which the remote side sees the local file; by default a local file is not seen there.
   */
  @NotNull
  default String getRemotePath(@NotNull String localPath) throws ExecutionException {
    // Implementations that share folders with the remote side override this; the default fails for
    // every path.
    throw new ExecutionException(localPath + " is not seen by the remote interpreter");
  }
}
