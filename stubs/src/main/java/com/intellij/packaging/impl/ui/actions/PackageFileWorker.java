// Stand-in for the host IDE's PackageFileWorker: copies changed files into the output folders of the artifacts holding them.
package com.intellij.packaging.impl.ui.actions;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ActionCallback;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.packaging.artifacts.Artifact;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Collection;
import java.util.List;

public class PackageFileWorker {
  /** Copies on a pooled thread; the callback is done when all files are copied, rejected on an I/O error. */
  public static ActionCallback startPackagingFiles(Project project, List<VirtualFile> files, Artifact[] artifacts, boolean packIntoArchives) {
    ActionCallback callback = new ActionCallback();
    // packIntoArchives and project are ignored: files are only copied into output folders, never
    // into archives, and the first I/O error stops the remaining copies.
    ApplicationManager.getApplication().executeOnPooledThread(() -> {
      try {
        for (VirtualFile file : files) {
          for (Artifact artifact : artifacts) {
            String root = artifact.getRoot().getPath();
            if (!file.getPath().startsWith(root + "/")) continue;
            Path target = Path.of(artifact.getOutputPath(), file.getPath().substring(root.length() + 1));
            Files.createDirectories(target.getParent());
            Files.copy(Path.of(file.getPath()), target, StandardCopyOption.REPLACE_EXISTING);
          }
        }
        callback.setDone();
      }
      catch (IOException e) {
        callback.setRejected();
      }
    });
    return callback;
  }
}
