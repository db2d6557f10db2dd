/*
 * Interface of the live edit service, with one application-wide implementation returned by
 * getInstance. Changed files reach it through filesModified and are pushed to a debug process by
 * updateApplication. The remaining calls reset that state or act on browser pages.
 */
package com.jetbrains.liveEdit;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.xdebugger.XDebugProcess;
import com.jetbrains.javascript.debugger.JavaScriptDebugProcess;
import org.jetbrains.concurrency.Promise;

import java.util.List;

/**
 * Live edit of running JavaScript VMs: changed files are hot-swapped on update, browser pages reloaded and their
 * elements highlighted.
 */
public interface ApplicationInspector {
  /** What a highlight selector names; sent to the browser as its ordinal. */
  enum SelectorSubject {CSS_RULE, HTML_TAG}

  static ApplicationInspector getInstance() {
    // The same instance serves every project; per-project calls take the project as an argument.
    return ApplicationInspectorImpl.INSTANCE;
  }

  /** Remembers the changed files for every debug process that updates; they are sent on its next update. */
  void filesModified(Project project, List<VirtualFile> files);

  /** Sends the process's modified files to its VM; settles when every file has been answered. */
  Promise<?> updateApplication(JavaScriptDebugProcess<?> debugProcess);

  void clearUpdateState(XDebugProcess debugProcess);

  void reloadPages(Project project);

  void highlight(Project project, CharSequence selector, SelectorSubject selectorSubject);
}
