/*
 * Runs one of three linter and Node.js UI jobs on a project rooted at the given folder. The jobs
 * are a JSCS auto-fix of the folder's top-level .js files, and two Swing panels shown in the
 * project's frame. The window jobs build and print their panels on the event dispatch thread
 * through invokeAndWait. main then sleeps on its own thread while the window stays up, disposes
 * the project and exits. The component lookups walk the Swing tree depth-first and return the
 * first match.
 */
package examples;

import com.intellij.javascript.nodejs.NodeUIUtil;
import com.intellij.json.JsonFileType;
import com.intellij.lang.javascript.linter.jscs.JscsReformatterTask;
import com.intellij.lang.javascript.linter.ui.JSLinterConfigFileTexts;
import com.intellij.lang.javascript.linter.ui.JSLinterConfigFileView;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.ex.WindowManagerEx;
import com.intellij.openapi.wm.impl.IdeFrameImpl;
import com.intellij.ui.TextFieldWithHistory;
import com.intellij.util.ui.ReadonlyFieldWithHistoryWithBrowseButton;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Does the host's part for the linter and Node.js UI jobs:
 * <pre>
 * LinterExample jscs FOLDER                 jscs --fix on FOLDER's .js files (config: FOLDER's .jscsrc); problems notified
 * LinterExample config-view FOLDER [PATH]   the config-file chooser; with PATH the custom file is used (window)
 * LinterExample node-field FOLDER           the node interpreter field with versions, a centred panel and a balloon (window)
 * </pre>
 * The window commands print what the panels show and keep the window open for a few seconds (run under xvfb-run -a).
 */
public class LinterExample {
  public static void main(String[] args) throws Exception {
    if (args.length < 2) {
      System.out.println("usage: LinterExample jscs FOLDER | config-view FOLDER [PATH] | node-field FOLDER");
      return;
    }
    Project project = new Project(args[1]);
    switch (args[0]) {
      case "jscs" -> {
        // Only direct children of the base folder with the extension exactly "js" are taken, so
        // subfolders are not searched.
        List<VirtualFile> files = Arrays.stream(project.getBaseDir().getChildren()).filter(f -> "js".equals(f.getExtension()))
          .collect(Collectors.toList());
        jscsFix(project, files);
        // The files are read from disk after the task has run, so the fixed text is printed.
        for (VirtualFile file : files) System.out.println(file.getName() + ":\n" + Files.readString(new File(file.getPath()).toPath()));
      }
      case "config-view" -> SwingUtilities.invokeAndWait(() -> {
        JSLinterConfigFileView view = configView(project);
        if (args.length > 2) {
          // The custom file is switched on before its path is set, and only then is the path check
          // read.
          view.setCustomConfigFileUsed(true);
          view.setCustomConfigFilePath(args[2]);
        }
        System.out.println("custom config used: " + view.isCustomConfigFileUsed() + ", path check: " + pathError(view.getComponent()));
        show(project, view.getComponent());
      });
      case "node-field" -> SwingUtilities.invokeAndWait(() -> {
        ReadonlyFieldWithHistoryWithBrowseButton field = NodeUIUtil.createNodeInterpreterTextField(project);
        renderedHistory(field).forEach(item -> System.out.println("interpreter: " + item));
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.add(field.getComponent());
        panel.add(NodeUIUtil.wrapInCenteredPanel("No packages installed"));
        show(project, panel);
        // The interpreter count is worked out again from the field that is now showing.
        NodeUIUtil.balloonInfo(project, "Node.js interpreters found: " + renderedHistory(field).size(), null, null);
      });
      default -> System.out.println("unknown command " + args[0]);
    }
    // Every job except jscs, including an unknown command, waits three seconds so the window stays
    // visible.
    if (!args[0].equals("jscs")) Thread.sleep(3000);
    Disposer.dispose(project);
    System.exit(0);
  }

  /** Runs the reformat task as the host does (in the background) and waits for it. */
  public static void jscsFix(Project project, List<VirtualFile> files) throws InterruptedException {
    ProgressManager.getInstance().run(new JscsReformatterTask(project, files));
    // The wait is up to 60,000 ms for the queued task; a longer run is not awaited.
    Task.waitForQueuedTasks(60_000);
  }

  public static JSLinterConfigFileView configView(Project project) {
    JSLinterConfigFileTexts texts = new JSLinterConfigFileTexts("Search for .jscsrc", "Searched from the file's folder up",
                                                                "Select JSCS Configuration File", null);
    return new JSLinterConfigFileView(project, texts, JsonFileType.INSTANCE);
  }

  /** The text of the red label under the custom file field (blank when the path is fine). */
  public static String pathError(Component component) {
    // An HTML label is taken to be the error label, and its tags are stripped: "<html><b>No
    // file</b></html>" gives "No file".
    if (component instanceof JLabel && ((JLabel)component).getText().startsWith("<html>")) {
      return ((JLabel)component).getText().replaceAll("<[^>]*>", "");
    }
    if (component instanceof Container) {
      for (Component child : ((Container)component).getComponents()) {
        String error = pathError(child);
        if (error != null) return error;
      }
    }
    // A label holding a single space means no error and gives "". Anything else gives null so the
    // search goes on, and null overall means no such label was found.
    return component instanceof JLabel && ((JLabel)component).getText().equals(" ") ? "" : null;
  }

  /** The history entries as the field's popup list renders them. */
  public static List<String> renderedHistory(ReadonlyFieldWithHistoryWithBrowseButton field) {
    // The field's component tree must contain a TextFieldWithHistory, because find's null result
    // is used without a check.
    return find(field.getComponent(), TextFieldWithHistory.class).getHistory().stream().map(item -> rendered(field, item))
      .collect(Collectors.toList());
  }

  /** An entry as the field's popup list renders it. */
  public static String rendered(ReadonlyFieldWithHistoryWithBrowseButton field, String item) {
    TextFieldWithHistory history = find(field.getComponent(), TextFieldWithHistory.class);
    // Each entry is rendered as row 0, unselected and unfocused, in a throwaway JList; the tags
    // are then stripped and &nbsp; becomes a space.
    Component component = history.getRenderer().getListCellRendererComponent(new JList<>(), item, 0, false, false);
    return ((JLabel)component).getText().replaceAll("<[^>]*>", "").replace("&nbsp;", " ");
  }

  private static <T> T find(Component component, Class<T> type) {
    // The component itself is checked first, so the root can be the match.
    if (type.isInstance(component)) return type.cast(component);
    if (component instanceof Container) {
      for (Component child : ((Container)component).getComponents()) {
        T found = find(child, type);
        if (found != null) return found;
      }
    }
    return null;
  }

  private static void show(Project project, JComponent content) {
    // The project's existing frame is reused; passing null to setLocationRelativeTo centres it on
    // the screen.
    IdeFrameImpl frame = WindowManagerEx.getInstanceEx().getFrame(project);
    frame.add(content);
    frame.pack();
    frame.setLocationRelativeTo(null);
    frame.setVisible(true);
  }
}
