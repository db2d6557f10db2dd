/*
 * Tests the quick fix that adds an import for an unresolved name in `b.ts`. `fixAt` writes the
 * given files into a new numbered subfolder and opens `b.ts` in a new project and editor. It takes
 * the reference at the first "Foo" and, on the AWT event thread, either applies the import with a
 * chooser index or, for a negative choice, asks the fix to show its hint. It returns `b.ts`'s
 * resulting text, or the hint outcome as "shown taken".
 */
package com.intellij.lang.typescript.intentions;

import com.intellij.codeInsight.hint.HintManager;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.PsiTreeUtil;
import examples.JavaScriptEditingExample;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.EventQueue;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class TypeScriptAddImportStatementFixTest {
  private static int ourRun;

  /** In a new folder of the files (name, text pairs): b.ts's text after the fix at its first "Foo", choosing as given; or, for a
   *  negative choice, whether the fix shows its hint there. */
  private static String fixAt(Path root, int choice, String... files) throws Exception {
    Path dir = root.resolve(String.valueOf(++ourRun));
    // Arguments alternate between name and text, so `files` must have even length, or `files[i +
    // 1]` throws.
    for (int i = 0; i < files.length; i += 2) {
      // Nested names such as "lib/c.ts" need their folder created first.
      Files.createDirectories(dir.resolve(files[i]).getParent());
      Files.writeString(dir.resolve(files[i]), files[i + 1]);
    }
    PsiFile file = PsiManager.getInstance(new Project(dir.toString())).findFile(LocalFileSystem.getInstance().findFileByIoFile(dir.resolve("b.ts").toFile()));
    Editor editor = new EditorImpl(PsiDocumentManager.getInstance(file.getProject()).getDocument(file), file.getProject());
    // Only the first "Foo" in the text is used. In "f(Foo); let Foo = 1;" that is the use inside
    // `f(...)`, not the declaration.
    JSReferenceExpression reference = PsiTreeUtil.getParentOfType(file.findElementAt(file.getText().indexOf("Foo")), JSReferenceExpression.class);
    // A one-element array lets the lambda pass a result out, since it can only capture effectively
    // final locals.
    String[] hint = {null};
    // `invokeAndWait` blocks until the block has run on the event thread, so the document is final
    // when it is read below.
    EventQueue.invokeAndWait(() -> {
      // This yields two booleans joined by a space. For an exported `Foo` it gives "true true":
      // the hint is shown and a question hint was registered.
      if (choice < 0) hint[0] = new TypeScriptAddImportStatementFix("Foo", reference).showHint(editor) + " " + (HintManager.getInstance().takeQuestionHint() != null);
      else JavaScriptEditingExample.addImport(reference, editor, choice);
    });
    // `hint[0]` is set only for a negative choice; otherwise the editor's text is returned.
    return hint[0] != null ? hint[0] : editor.getDocument().getText();
  }

  @Test
  void importOfTheOneExportingFileAdded(@TempDir Path dir) throws Exception {
    assertEquals("import {Foo} from \"./a\";\nlet x = new Foo();\n", fixAt(dir, 0, "a.ts", "export class Foo {}\n", "b.ts", "let x = new Foo();\n"));
    // A default export inside a namespace is imported with the `import =` form and the
    // namespace-qualified path.
    assertEquals("import Foo = A.B.Foo;\nlet x = new Foo();\n", fixAt(dir, 0, "a.ts", "namespace A.B { export default class Foo {} }\n", "b.ts", "let x = new Foo();\n"));
  }

  @Test
  void severalCandidatesGoThroughTheChooserAndJoinAnExistingImport(@TempDir Path dir) throws Exception {
    String[] files = {"a.ts", "export class Foo {}\nexport class Bar {}\n", "lib/c.ts", "export class Foo {}\n",
      "b.ts", "import {Bar} from \"./a\";\nlet x = new Foo(new Bar());\n"};
    // Choice 2 picks `lib/c` and adds a new import line. Choice 1 joins `Foo` to the existing
    // `{Bar}` import from "./a". Choice 0 leaves `b.ts` as it was.
    assertEquals("import {Bar} from \"./a\";\nimport {Foo} from \"./lib/c\";\nlet x = new Foo(new Bar());\n", fixAt(dir, 2, files));
    assertEquals("import {Bar,Foo} from \"./a\";\nlet x = new Foo(new Bar());\n", fixAt(dir, 1, files));
    assertEquals(files[5], fixAt(dir, 0, files));
    // No chooser popup may remain shown after the fixes.
    assertNull(JBPopup.takeShown());
  }

  @Test
  void noImportNorHintForQualifiedResolvedOrUnexportedNames(@TempDir Path dir) throws Exception {
    // A qualified name (`z.Foo`) gets no import.
    assertEquals("let y = z.Foo;\n", fixAt(dir, 0, "a.ts", "export class Foo {}\n", "b.ts", "let y = z.Foo;\n"));
    // A name that resolves to a local declaration gets no import.
    assertEquals("f(Foo); let Foo = 1;\n", fixAt(dir, 0, "a.ts", "export class Foo {}\n", "b.ts", "f(Foo); let Foo = 1;\n"));
    // A class that is not exported gets no import either.
    assertEquals("let x = new Foo();\n", fixAt(dir, 0, "a.ts", "class Foo {}\n", "b.ts", "let x = new Foo();\n"));
    // For a class that isn't exported, the hint is neither shown nor registered.
    assertEquals("false false", fixAt(dir, -1, "a.ts", "class Foo {}\n", "b.ts", "let x = new Foo();\n"));
    assertEquals("true true", fixAt(dir, -1, "a.ts", "export class Foo {}\n", "b.ts", "let x = new Foo();\n"));
  }
}
