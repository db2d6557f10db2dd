/*
 * Sets up one shared fixture for all tests. It creates a web folder and an output folder with the
 * same files, then a web server over the output, a browser page on index.jsp, and three debug
 * sessions: one on the page's JbWipVm, one on a plain WipVm for a blank page, and one with no VM.
 * The tests then read this shared state: which VMs count as active, which style sheets the page
 * reports, how DOM events merge in an UpdateQueue, and how a .jsp edit reaches the output and a
 * single reload. The .jsp test rewrites the body text, and the other tests run on that same page.
 */
package com.jetbrains.liveEdit;

import com.intellij.chromeConnector.debugger.ChromeDebugProcess;
import com.intellij.chromeConnector.extension.JbWipVm;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.packaging.artifacts.Artifact;
import com.intellij.packaging.artifacts.ArtifactManager;
import com.intellij.xdebugger.XDebuggerManager;
import com.jetbrains.liveEdit.elementsInspector.UpdateQueue;
import com.jetbrains.liveEdit.jsp.JspSynchronizer;
import com.jetbrains.liveEdit.update.RemoteCssStyleSheet;
import examples.LiveEditExample;
import org.jetbrains.wip.WipVm;
import org.jetbrains.wip.protocol.NodeIdentifiable;
import org.jetbrains.wip.protocol.WipRequest;
import org.jetbrains.wip.protocol.dom.AttributeModifiedEventData;
import org.jetbrains.wip.protocol.dom.AttributeRemovedEventData;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/** Live edit against a page served on 127.0.0.1 in headless chromium. */
class LiveEditBrowserTest {
  /**
   * Kept in a constant so close unregisters the same instance that open registered.
   */
  static final FileBasedSynchronizer SYNCHRONIZER = new JspSynchronizer();
  @TempDir static Path dir;
  static Project project;
  static LiveEditExample.WebServer server;
  static LiveEditExample.Browser browser;
  static JbWipVm pageVm;
  static WipVm blankVm;

  @BeforeAll
  static void open() throws Exception {
    // Both folders get identical files, so the output starts as a copy of the sources and the
    // server serves the first text before any edit.
    for (Path folder : List.of(dir.resolve("web"), dir.resolve("out"))) {
      Files.createDirectories(folder);
      Files.writeString(folder.resolve("index.jsp"), "<html><head><link rel='stylesheet' href='style.css'></head><body class='a'>first</body></html>");
      Files.writeString(folder.resolve("style.css"), "body { color: green; }");
    }
    project = new Project(dir.toString());
    VirtualFile web = LocalFileSystem.getInstance().findFileByIoFile(dir.resolve("web").toFile());
    // Maps the web folder to the out folder; the .jsp test reads the packaged result from there.
    ArtifactManager.getInstance(project).addArtifact(new Artifact("web", web, dir.resolve("out").toString()));
    // Registered before any edit so that changes to index.jsp go through the JspSynchronizer.
    FileBasedSynchronizer.EP_NAME.registerExtension(SYNCHRONIZER);
    server = new LiveEditExample.WebServer(dir.resolve("out"));
    browser = LiveEditExample.Browser.open(server.url("index.jsp"));
    // The highlight test expects this same 7 as the first parameter of the command sent over this
    // VM.
    pageVm = new JbWipVm(browser.pageWebSocketUrl(), 7);
    blankVm = new WipVm(browser.newPage("about:blank"));
    XDebuggerManager manager = XDebuggerManager.getInstance(project);
    // Three sessions in this order; all three count as debug processes, but the detached one has
    // no VM to list.
    manager.startSession("page", null, session -> new ChromeDebugProcess(session, pageVm));
    manager.startSession("blank", null, session -> new ChromeDebugProcess(session, blankVm));
    manager.startSession("detached", null, session -> new ChromeDebugProcess(session, null));
  }

  @AfterAll
  static void close() throws Exception {
    FileBasedSynchronizer.EP_NAME.unregisterExtension(SYNCHRONIZER);
    browser.close();
    server.close();
  }

  /**
   * Drains an iterator into a list, keeping its order, so the inspector's iterators can be
   * compared with assertEquals.
   */
  static <T> List<T> list(java.util.Iterator<T> iterator) {
    List<T> result = new ArrayList<>();
    iterator.forEachRemaining(result::add);
    return result;
  }

  @Test
  void activeVmsListedAndOnlyExtensionVmsHighlight() {
    // The detached session still counts as a process. Only pageVm is a JbWipVm, and the blank
    // WipVm joins it among active WIP VMs, in session order.
    assertEquals(3, ApplicationInspectorImplKt.getChromiumDebugProcesses(project).size());
    assertEquals(List.of(pageVm), list(ApplicationInspectorImplKt.getActiveJbVmIterator(project)));
    assertEquals(List.of(pageVm, blankVm), list(ApplicationInspectorImplKt.getActiveWipVmIterator(project)));

    // Only the extension VM receives the highlight: its first recorded command is
    // Dom.highlightElement with 7, the selector and 1, unpacked from an Object array.
    ApplicationInspector.getInstance().highlight(project, "p.a", ApplicationInspector.SelectorSubject.HTML_TAG);
    Object[] command = pageVm.getRemoteDebugger().getSentCommands().get(0);
    assertEquals(List.of("Dom", "highlightElement", List.of(7, "p.a", 1)), List.of(command[0], command[1], List.of((Object[])command[2])));
  }

  @Test
  void styleSheetsListedAfterDomAndCssEnabled() throws Exception {
    // Blocks up to 10 seconds. The sheet is matched by the full URL the server gives style.css, so
    // a sheet from another origin would not count.
    List<RemoteCssStyleSheet> sheets = ApplicationInspectorImpl.INSTANCE.getStyleSheets(pageVm).blockingGet(10, TimeUnit.SECONDS);
    assertTrue(sheets.stream().anyMatch(sheet -> sheet.getSourceURL().equals(server.url("style.css"))));
  }

  @Test
  void domEventsOfOneAttributeMerged() throws Exception {
    UpdateQueue queue = new UpdateQueue();
    // The queue listens before the document is requested, so it sees the events caused by the
    // script below.
    queue.listen(pageVm.getCommandProcessor());
    WipRequest getDocument = new WipRequest("DOM.getDocument");
    // Depth -1 requests the whole tree, so the body node is known to the protocol and its
    // attribute events are sent.
    getDocument.getParams().addProperty("depth", -1);
    pageVm.getCommandProcessor().send(getDocument).blockingGet(10, TimeUnit.SECONDS);
    // Two sets and one removal on the same attribute; the queue should keep one modified and one
    // removed event for the body, not three.
    LiveEditExample.evaluate(pageVm, "document.body.setAttribute('data-x', '1'); document.body.setAttribute('data-x', '2'); document.body.removeAttribute('data-x')");
    // Gives the browser time to deliver the events; poll returns only what has arrived by then.
    Thread.sleep(500);
    List<NodeIdentifiable> events = queue.poll();
    assertEquals(List.of(AttributeModifiedEventData.class, AttributeRemovedEventData.class), events.stream().map(Object::getClass).toList());
    assertEquals(events.get(0).nodeId(), events.get(1).nodeId());
  }

  /** Two quick edits of a .jsp: both packaged into the artifact output, the page reloaded once, with the last text. */
  @Test
  void changedJspPackagedAndPageReloadedOnce() throws Exception {
    VirtualFile page = LocalFileSystem.getInstance().findFileByIoFile(dir.resolve("web/index.jsp").toFile());
    // Load count taken before the edits, so the check below sees exactly one extra request.
    int loads = server.count("/index.jsp");
    LiveEditExample.edit(project, page, "<html><body>second</body></html>");
    // The second edit comes 500 ms after the first, and the 3.5 s wait covers packaging and the
    // reload.
    Thread.sleep(500);
    LiveEditExample.edit(project, page, "<html><body>third</body></html>");
    Thread.sleep(3500);
    // The output copy holds the last edit, not the second text.
    assertEquals("<html><body>third</body></html>", Files.readString(dir.resolve("out/index.jsp")));
    assertEquals(loads + 1, server.count("/index.jsp"));
    assertEquals("third", LiveEditExample.evaluate(pageVm, "document.body.textContent"));
  }
}
