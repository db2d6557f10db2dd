/*
 * Repackages edited JSP and JSPX files into the artifacts that contain them, then reloads the
 * pages the application inspector has open. sync defers its work to the UI thread, saves all
 * documents and groups the still-valid files by project. For each project it keeps only files
 * belonging to an artifact with an output path, starts packaging them, and after packaging
 * completes it queues a page reload. One lazily created alarm holds those reloads for all
 * projects, so a new non-empty batch cancels reloads that are still pending.
 */
package com.jetbrains.liveEdit.jsp;

import com.intellij.ide.highlighter.JspxFileType;
import com.intellij.ide.highlighter.NewJspFileType;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.packaging.artifacts.Artifact;
import com.intellij.packaging.artifacts.ArtifactManager;
import com.intellij.packaging.impl.artifacts.ArtifactBySourceFileFinder;
import com.intellij.packaging.impl.ui.actions.PackageFileWorker;
import com.intellij.psi.PsiFile;
import com.intellij.util.Alarm;
import com.intellij.util.SmartList;
import com.intellij.util.containers.MostlySingularMultiMap;
import com.jetbrains.liveEdit.ApplicationInspector;
import com.jetbrains.liveEdit.FileBasedSynchronizer;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class JspSynchronizer extends FileBasedSynchronizer {
  /**
   * Created on the first deferred run and then reused, so that cancelAllRequests can reach reloads
   * queued by earlier batches.
   */
  private Alarm reloadAlarm;

  @Override
  public boolean canHandle(@NotNull FileType fileType) {
    return fileType == NewJspFileType.INSTANCE || fileType == JspxFileType.INSTANCE;
  }

  @Override
  protected void sync(@NotNull List<PsiFile> files) {
    // The body runs later on the UI thread, so a file may have become invalid by then; the
    // validity check below covers that case.
    ApplicationManager.getApplication().invokeLater(() -> {
      if (reloadAlarm == null) {
        reloadAlarm = new Alarm(Alarm.ThreadToUse.POOLED_THREAD, ApplicationManager.getApplication());
      }

      // Saving first lets packaging copy the current editor text rather than older content on
      // disk.
      FileDocumentManager.getInstance().saveAllDocuments();

      MostlySingularMultiMap<Project, VirtualFile> projectToFiles = new MostlySingularMultiMap<>();
      for (PsiFile file : files) {
        // Invalid files and files with no virtual file are skipped instead of failing the batch.
        VirtualFile virtualFile = file.isValid() ? file.getVirtualFile() : null;
        if (virtualFile == null) {
          continue;
        }
        projectToFiles.add(file.getProject(), virtualFile);
      }

      // Returning before the cancel leaves earlier pending reloads alone when nothing in this
      // batch can be packaged.
      if (projectToFiles.isEmpty()) {
        return;
      }
      reloadAlarm.cancelAllRequests();

      for (Project project : projectToFiles.keySet()) {
        List<VirtualFile> result = new SmartList<>();
        // keep only files that are packaged into at least one artifact with an output path
        projectToFiles.processForKey(project, file -> {
          // Returning true keeps processForKey iterating over the remaining files of this project.
          if (file == null) return true;
          for (Artifact artifact : ArtifactBySourceFileFinder.getInstance(project).findArtifacts(file)) {
            if (!StringUtil.isEmpty(artifact.getOutputPath())) {
              result.add(file);
              break;
            }
          }
          return true;
        });
        if (!result.isEmpty()) {
          // The reload is scheduled 2000 ms after packaging finishes, on a pooled thread.
          PackageFileWorker.startPackagingFiles(project, result, ArtifactManager.getInstance(project).getArtifacts(), false)
            .doWhenDone(() -> reloadAlarm.addRequest(() -> ApplicationInspector.getInstance().reloadPages(project), 2000));
        }
      }
    });
  }
}
