/*
 * Keeps a tool window's actions, the handler of the running service process and the last project
 * errors, and reports changes as printed lines tagged with the id. Connecting and disconnecting
 * set or clear the handler. logProjectErrors replaces the stored errors whether or not it prints,
 * while current-file errors are only printed, never stored.
 */
package com.intellij.lang.javascript.service.ui;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.lang.javascript.service.JSLanguageServiceAnnotationResult;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.Icon;

/**
 * The tool window of a language service: its toolbar actions, the service process it is connected
 * to, and the errors it shows (project errors from compiling, current errors of the edited file).
 * Shown messages are printed, one per line, prefixed by the window's id.
 */
public class JSLanguageServiceToolWindowManager implements Disposable {
  private final Project myProject;
  private final String myId;
  private final List<AnAction> myActions;
  /**
   * Volatile, so a handler set on one thread is seen by readers on other threads.
   */
  private volatile ProcessHandler myProcessHandler;
  /**
   * Replaced by a fresh copy on each log, never added to here.
   */
  private volatile List<JSLanguageServiceAnnotationResult> myProjectErrors = new ArrayList<>();

  public JSLanguageServiceToolWindowManager(Project project, String id, String helpId, Icon icon, AnAction... actions) {
    myProject = project;
    myId = id;
    // Arrays.asList keeps the order of the actions and gives a fixed-size list backed by the
    // varargs array.
    myActions = Arrays.asList(actions);
  }

  public List<AnAction> getActions() {
    return myActions;
  }

  public void init() {
  }

  public void connectToProcessHandler(ProcessHandler processHandler) {
    myProcessHandler = processHandler;
    print("service started");
  }

  public void disconnectFromProcessHandler() {
    myProcessHandler = null;
    print("service stopped");
  }

  public ProcessHandler getProcessHandler() {
    return myProcessHandler;
  }

  /** Replaces the project errors; activate brings the window to front (here: prints them). */
  public void logProjectErrors(List<JSLanguageServiceAnnotationResult> errors, boolean activate) {
    // Copying the input means later changes to the caller's list do not alter the stored errors.
    myProjectErrors = new ArrayList<>(errors);
    if (activate) show("project", errors);
  }

  /** The errors of the current file. */
  public void logCurrentErrors(List<JSLanguageServiceAnnotationResult> errors, boolean activate) {
    // Nothing is stored, so with activate false this call has no effect.
    if (activate) show("current file", errors);
  }

  private void show(String what, List<JSLanguageServiceAnnotationResult> errors) {
    // Two errors print "project: 2 problem(s)", then each error on its own line, indented by two
    // spaces, through its toString.
    print(what + ": " + errors.size() + " problem(s)");
    errors.forEach(error -> print("  " + error));
  }

  public List<JSLanguageServiceAnnotationResult> getProjectErrors() {
    return myProjectErrors;
  }

  private void print(String message) {
    // Once the project is disposed nothing is printed; otherwise the line reads "[id] message".
    if (!myProject.isDisposed()) System.out.println("[" + myId + "] " + message);
  }

  @Override
  public void dispose() {
    // Only the handler is cleared; the stored project errors stay readable.
    myProcessHandler = null;
  }
}
