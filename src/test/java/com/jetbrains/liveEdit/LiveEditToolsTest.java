/*
 * Three unit tests that need no live app. The first checks UpdateQueue merging, fed with protocol
 * events parsed from JSON. The second moves the numeric value slider over a JavaScript document.
 * The third checks the deployment page service's host and path matching. Each test builds its own
 * objects; only the deployment server entry touches shared configuration, and it is removed in
 * finally.
 */
package com.jetbrains.liveEdit;

import com.google.gson.Gson;
import com.intellij.openapi.command.undo.UndoManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.jetbrains.liveEdit.elementsInspector.UpdateQueue;
import com.jetbrains.liveEdit.elementsInspector.UpdateTagTask;
import com.jetbrains.liveEdit.valueAdjuster.ValueAdjusterFactory;
import com.jetbrains.liveEdit.webDeployment.WebDeploymentPageService;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.config.WebServersConfigManager;
import org.jetbrains.wip.protocol.NodeIdentifiable;
import org.jetbrains.wip.protocol.dom.AttributeModifiedEventData;
import org.jetbrains.wip.protocol.dom.ChildNodeRemovedEventData;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JSlider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/** The UpdateQueue's merging rule, the value adjuster, the page service. */
class LiveEditToolsTest {
  @TempDir Path dir;

  /**
   * Builds protocol event objects from lenient JSON with unquoted keys and single quotes, filling
   * only the fields named.
   */
  static <T> T event(Class<T> type, String json) {
    return new Gson().fromJson(json, type);
  }

  /** Same class and node merge when the attribute name (or removed node's parent) matches; the latest one stays. */
  @Test
  void updateQueueMergesByHashingStrategy() {
    UpdateQueue queue = new UpdateQueue();
    NodeIdentifiable latest = event(AttributeModifiedEventData.class, "{nodeId: 4, name: 'x'}");
    NodeIdentifiable tag = new UpdateTagTask(4);
    List<NodeIdentifiable> kept = List.of(event(AttributeModifiedEventData.class, "{nodeId: 4, name: 'x'}"), tag,
                                          event(AttributeModifiedEventData.class, "{nodeId: 4, name: 'y'}"),
                                          event(ChildNodeRemovedEventData.class, "{nodeId: 4, parentNodeId: 1}"),
                                          event(ChildNodeRemovedEventData.class, "{nodeId: 4, parentNodeId: 2}"));
    // The first x-event for node 4 is later matched by latest and keeps its first place with
    // latest in it. The y-event, the tag task and the two removals with different parents each
    // stay.
    kept.forEach(queue::add);
    queue.add(latest);
    // A second tag task for the same node merges with the first, so the count stays at five.
    queue.add(new UpdateTagTask(4));
    List<NodeIdentifiable> events = queue.poll();
    assertEquals(5, events.size());
    assertSame(latest, events.get(0));
    assertEquals(kept.subList(1, 5), events.subList(1, 5));
    // poll drains the queue: a second call returns nothing.
    assertTrue(queue.poll().isEmpty());
  }

  @Test
  void sliderRewritesNumericLiteralAsOneUndoableCommand() throws Exception {
    Path path = dir.resolve("a.js");
    Files.writeString(path, "const size = 40;\nconsole.log(size);\n");
    Project project = new Project(dir.toString());
    PsiFile file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByIoFile(path.toFile()));
    Editor editor = new EditorImpl(PsiDocumentManager.getInstance(project).getDocument(file), project);
    // Offset 2 falls inside the keyword const, which gets no adjuster; offset 14 below is the 0 of
    // 40.
    assertNull(ValueAdjusterFactory.createAdjuster(file.findElementAt(2)));

    JSlider slider = ValueAdjusterFactory.createSlider(editor, ValueAdjusterFactory.createAdjuster(file.findElementAt(14)));
    // The range 0 to 100 starts at the middle, 50, which stands for the literal's current 40.
    assertEquals(List.of(0, 100, 50), List.of(slider.getMinimum(), slider.getMaximum(), slider.getValue()));
    // One slider step is one unit from the original 40: 75 is 25 above the middle, giving 65, and
    // 0 gives 40 - 50 = -10.
    slider.setValue(75);
    assertEquals("const size = 65;\nconsole.log(size);\n", editor.getDocument().getText());
    slider.setValue(0);
    assertEquals("const size = -10;\nconsole.log(size);\n", editor.getDocument().getText());
    // Each move is its own command named Adjust Value, so one undo takes back only the last move,
    // returning to 65.
    assertEquals("Adjust Value", UndoManager.getInstance(project).getUndoActionName());
    UndoManager.getInstance(project).undo();
    assertEquals("const size = 65;\nconsole.log(size);\n", editor.getDocument().getText());
  }

  /** Host names match whatever their case, the server's subdomains included; the path must start the same. */
  @Test
  void pageUnderDeploymentServerUrlIsInspectable() {
    WebServerConfig server = new WebServerConfig("deploy", null);
    // Mixed-case host with the path /app.
    server.setUrl("http://Deploy.Example.test/app");
    WebServersConfigManager.getInstance(null).addServer(server);
    try {
      WebDeploymentPageService service = new WebDeploymentPageService();
      assertTrue(service.isInspectable(null, "deploy.example.test", "/app/index.html"));
      assertTrue(service.isInspectable(null, "www.deploy.example.test", "/app/index.html"));
      assertFalse(service.isInspectable(null, "deploy.example.test", "/other/index.html"));
      assertFalse(service.isInspectable(null, "xdeploy.example.test", "/app/index.html"));
      // A host no deployment server matches is inspectable whatever its path.
      assertTrue(service.isInspectable(null, "localhost", "/other/index.html"));
    }
    finally {
      // Removed in finally so the server entry never leaks into other tests.
      WebServersConfigManager.getInstance(null).removeServer(server);
    }
  }
}
