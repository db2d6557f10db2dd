/*
 * Runs JSCS in fix mode as a background task over the given roots, one JavaScript file at a time,
 * and gathers every problem it meets per file. The constructor puts a start label in local
 * history, and run walks the roots, calling formatFile for each file that qualifies. formatFile
 * builds the linter input under a read action, runs the JSCS runner outside it, and records errors
 * and skip reasons in myProblems. When the loop ends, even on an exception, the roots are
 * refreshed and a finish label is placed. onSuccess then turns myProblems into one error
 * notification whose file links open the file when clicked.
 */
package com.intellij.lang.javascript.linter.jscs;

import com.intellij.history.LocalHistory;
import com.intellij.ide.actions.OpenFileAction;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.linter.JSLinterAnnotationResult;
import com.intellij.lang.javascript.linter.JSLinterError;
import com.intellij.lang.javascript.linter.JSLinterInput;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationListener;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.newvfs.RefreshQueue;
import com.intellij.openapi.vfs.newvfs.RefreshSession;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.util.Function;
import com.intellij.util.containers.MultiMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.swing.event.HyperlinkEvent;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("ComponentNotRegistered")
public class JscsReformatterTask extends Task.Backgroundable {

  @NotNull
  private final Collection<VirtualFile> myRoots;
  private final JscsExternalAnnotator myJscsAnnotator;
  private final JscsState myJscsState;
  /**
   * Maps each file to its messages, and one file can gather several. formatFile fills it and
   * onSuccess reads it, so an empty map means no notification.
   */
  private MultiMap<VirtualFile, String> myProblems;
  private final List<VirtualFile> myFiles;

  public JscsReformatterTask(@NotNull Project project, @NotNull Collection<VirtualFile> roots) {
    super(project, "Reformatting with JSCS...");
    myRoots = roots;

    myJscsAnnotator = JscsExternalAnnotator.getInstanceForBatchInspection();
    myJscsState = JscsConfiguration.getInstance(myProject).getExtendedState().getState();

    myProblems = new MultiMap<VirtualFile, String>();
    myFiles = new ArrayList<VirtualFile>();

    // Placed before any file is touched, so this label and the finish label put after the refresh
    // bracket all of the task's changes in local history.
    LocalHistory.getInstance().putSystemLabel(myProject, JSBundle.message("jscs.action.fix.problems.name.start"));
  }

  @Override
  public void run(@NotNull ProgressIndicator indicator) {
    try {
      for (final VirtualFile file : myRoots) {
        // Roots are not walked recursively: a directory is skipped, not descended into.
        if (file.isDirectory() || !JSUtils.isJavaScriptFile(file)) continue;
        // For /p/src/a.js the indicator shows "Processing a.js (/p/src)". A root with no parent
        // shows only its name.
        final String parentPresentation = file.getParent() == null ? "" : " (" + file.getParent().getPath() + ")";
        indicator.setText("Processing " + file.getName() + parentPresentation);
        formatFile(file);
      }
    }
    finally {
      // This sits in finally so the roots are refreshed from disk even when a file throws. The
      // finish label is put in the session's completion callback, so it comes after the refresh.
      RefreshSession session = RefreshQueue.getInstance().createSession(false, false, new Runnable() {
        public void run() {
          LocalHistory.getInstance().putSystemLabel(myProject, JSBundle.message("jscs.action.fix.problems.name.finish"));
        }
      }, ModalityState.NON_MODAL);
      session.addAllFiles(myRoots);
      session.launch();
    }
  }


  public void onSuccess() {
    if (!myProblems.isEmpty()) {
      String problemsHtml = StringUtil.join(myProblems.entrySet(), new Function<Map.Entry<VirtualFile, Collection<String>>, String>() {
        public String fun(Map.Entry<VirtualFile, Collection<String>> entry) {
          // An entry for /p/a.js with messages "x" and "y" gives <a href= '#/p/a.js'>a.js</a>: x,
          // y. The '#' prefix is what hyperlinkUpdate strips to get the path back.
          return "<a href= '#" + entry.getKey().getPath() + "'>" + entry.getKey().getName() + "</a>: " + StringUtil.join(entry.getValue(), ", ");
        }
      }, "<br/>");

      JscsConfiguration.NOTIFICATION_GROUP.createNotification("", "Problem with JSCS reformatting:<br/>" + problemsHtml, NotificationType.ERROR,
                                                              new NotificationListener() {
                                                                public void hyperlinkUpdate(@NotNull Notification notification, @NotNull HyperlinkEvent event) {
                                                                  final String description = event.getDescription();
                                                                  // Only descriptions that start with '#' are taken as
                                                                  // paths, so "#/p/a.js" opens /p/a.js.
                                                                  if (description != null && description.startsWith("#")) {
                                                                    String path = description.substring(1);

                                                                    OpenFileAction.openFile(path, myProject);
                                                                  }
                                                                }
                                                              }).notify(myProject);
    }
  }


  private void formatFile(@NotNull final VirtualFile file) {
    // Only the PSI and document lookups and the input's text need the read action; the runner
    // executes after it is released.
    final JSLinterInput<JscsState> jscsInput = ApplicationManager.getApplication().runReadAction(() -> {
      final PsiFile psiFile = PsiManager.getInstance(myProject).findFile(file);
      // Returning null ends the work for this file. Its problem is recorded first, so it still
      // shows in the notification.
      if (psiFile == null) {
        myProblems.putValue(file, "Can not find PSI file for " + file.getPath());
        return null;
      }
      Document document = PsiDocumentManager.getInstance(myProject).getDocument(psiFile);
      if (document == null) {
        myProblems.putValue(file, "Can not find Document for " + psiFile.getName());
        return null;
      }
      return JSLinterInput
        .create(myProject, psiFile, document, psiFile.getText(), myJscsState, null, myJscsAnnotator);
    });
    if (jscsInput == null) return;
    final JscsExternalRunner jscsRunner = myJscsAnnotator.createJscsRunner(jscsInput);
    jscsRunner.setFix(true);
    final JSLinterAnnotationResult<JscsState> annotationResult = jscsRunner.execute();
    // A null result adds nothing here, but the skip reason below is still checked.
    if (annotationResult != null) {
      List<JSLinterError> errors = annotationResult.getErrors();

      // The file-wide error is stored before the per-error descriptions, all under the same file
      // key.
      if (annotationResult.getFileWideErrorMessage() != null) {
        myProblems.putValue(file, annotationResult.getFileWideErrorMessage().getDescription());
      }

      if (!errors.isEmpty()) {
        for (JSLinterError error : errors) {
          myProblems.putValue(file, error.getDescription());
        }
      }
    }

    // This check does not depend on the result, so a file can hold both lint errors and a skip
    // reason.
    if (jscsRunner.getSkipReason() != null) {
      myProblems.putValue(file, jscsRunner.getSkipReason());
    }

    myFiles.add(file);
  }
}
