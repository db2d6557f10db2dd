/*
 * Runs the JSCS fix with the real jscs over files in a temporary directory and captures
 * System.out, where notifications about problems left over are printed. The tests check both the
 * rewritten files and the notified text, including a missing jscs package. Files under bad and
 * rule are checked against the .jscsrc beside them, as the expected messages show. A last test
 * walks the linter config-file view through its path validation.
 */
package com.intellij.lang.javascript.linter;

import com.intellij.lang.javascript.linter.jscs.JscsConfiguration;
import com.intellij.lang.javascript.linter.jscs.JscsState;
import com.intellij.lang.javascript.linter.ui.JSLinterConfigFileView;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static examples.LinterExample.*;
import static examples.TypeScriptServiceExample.file;
import static org.junit.jupiter.api.Assertions.*;

/** JSCS reformatting with the real jscs, and the linter config-file chooser. */
class LinterTest {
  /**
   * A fresh directory for each test method, filled by that test.
   */
  @TempDir
  Path dir;

  private String fix(Project project, String... names) throws Exception {
    // Saved so that finally can restore it even when jscsFix throws; without that, later output
    // would go into the dead buffer.
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    // Autoflush, so everything printed is in the buffer by the time it is read.
    System.setOut(new PrintStream(printed, true));
    try {
      // Each name is turned into the file of that name in the project before the fix runs over all
      // of them.
      jscsFix(project, List.of(names).stream().map(name -> file(project, name)).toList());
    }
    finally {
      System.setOut(out);
    }
    return printed.toString();
  }

  @Test
  void jscsFixRewritesFilesAndNotifiesWhatIsLeft() throws Exception {
    // Requires double quotes and forbids the with keyword: quotes can be fixed in place, while the
    // with statement is only reported.
    Files.writeString(dir.resolve(".jscsrc"), "{\"validateQuoteMarks\": \"\\\"\", \"disallowKeywords\": [\"with\"]}");
    Files.writeString(dir.resolve("a.js"), "var a = 'x';\nwith (a) {}\n");
    Files.writeString(dir.resolve("b.js"), "var b = 'y';\n");
    Files.createDirectories(dir.resolve("bad"));
    // Not valid JSON, so c.js is reported with a corrupted-config message instead of being fixed.
    Files.writeString(dir.resolve("bad/.jscsrc"), "{bad");
    Files.writeString(dir.resolve("bad/c.js"), "var c = 'z';\n");
    // An unknown rule beside validateQuoteMarks: jscs reports the rule's internal error with no line and a null column.
    Files.createDirectories(dir.resolve("rule"));
    Files.writeString(dir.resolve("rule/.jscsrc"), "{\"unknownRule\": true, \"validateQuoteMarks\": \"\\\"\"}");
    Files.writeString(dir.resolve("rule/d.js"), "var d = 'w';\n");
    Project project = new Project(dir.toString());
    String notified = fix(project, "a.js", "b.js", "bad/c.js", "rule/d.js");
    // The quotes are rewritten but the with statement is left as it was.
    assertEquals("var a = \"x\";\nwith (a) {}\n", Files.readString(dir.resolve("a.js")));
    assertEquals("var b = \"y\";\n", Files.readString(dir.resolve("b.js")));
    // Each notified file is a link whose href is "#" followed by its absolute path.
    assertTrue(notified.contains("<a href= '#" + dir.resolve("a.js") + "'>a.js</a>: disallowKeywords: Illegal keyword: with"), notified);
    // b.js had only fixable problems, so it is never mentioned.
    assertFalse(notified.contains("b.js"), notified);
    assertTrue(notified.contains("c.js</a>: Config source is corrupted"), notified);
    // Both of d.js's messages are joined by ", " in one entry, each prefixed by its rule name.
    assertTrue(notified.contains("d.js</a>: validateQuoteMarks: Unsupported rule: unknownRule, validateQuoteMarks: Error running rule"), notified);
  }

  @Test
  void missingJscsIsNotifiedNotThrown() throws Exception {
    Files.writeString(dir.resolve("a.js"), "var a = 'x';\n");
    Project project = new Project(dir.toString());
    // A JSCS state naming dir as the package location, where no jscs is installed, so the fix
    // notifies "JSCS package not found" instead of throwing.
    JscsConfiguration.getInstance(project).setExtendedState(new ExtendedLinterState<>(true, new JscsState("node", dir.toString(), null)));
    assertTrue(fix(project, "a.js").contains("a.js</a>: JSCS package not found: " + dir), "notified");
  }

  @Test
  void configFileViewSwitchesBackToSearchAndChecksThePath() throws Exception {
    Files.writeString(dir.resolve(".jscsrc"), "{}");
    JSLinterConfigFileView view = configView(new Project(dir.toString()));
    view.setCustomConfigFileUsed(true);
    // An empty path gives "Empty path"; a relative one and one naming a missing file both give "No
    // such file".
    view.setCustomConfigFilePath("");
    assertEquals("Empty path", pathError(view.getComponent()));
    view.setCustomConfigFilePath("relative/.jscsrc");
    assertEquals("No such file", pathError(view.getComponent()));
    view.setCustomConfigFilePath(dir.resolve("missing").toString());
    assertEquals("No such file", pathError(view.getComponent()));
    view.setCustomConfigFilePath(dir.resolve(".jscsrc").toString());
    // An empty error once the path names an existing file, and the path is then reported back
    // unchanged.
    assertEquals("", pathError(view.getComponent()));
    assertTrue(view.isCustomConfigFileUsed());
    assertEquals(dir.resolve(".jscsrc").toString(), view.getCustomConfigFilePath());
    view.setCustomConfigFileUsed(false);
    assertFalse(view.isCustomConfigFileUsed());
  }
}
