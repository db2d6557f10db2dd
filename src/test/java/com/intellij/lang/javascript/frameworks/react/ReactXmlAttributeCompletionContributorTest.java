/*
 * Tests attribute completion inside TSX tags. Each call writes the shared declarations and one
 * line into a fresh app.tsx and runs ReactXmlAttributeCompletionContributor at the caret. It then
 * either lists the offered names or inserts the chosen one and returns the last line. The tests
 * check that component props come from the Component type argument, including members inherited
 * through interfaces. They also check that intrinsic-element attributes get quotes for a string
 * type and braces for other types.
 */
package com.intellij.lang.javascript.frameworks.react;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import examples.JavaScriptEditingExample;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ReactXmlAttributeCompletionContributorTest {
  /**
   * Every test line follows these declarations, so the caret offset is their length plus the
   * marker's index. Foo's props are bar and baz, Button's are label, disabled and the inherited
   * id, and div allows title (string) and style (object).
   */
  private static final String DECLARATIONS = "class Component<P> { props: P; }\n" +
                                             "declare namespace JSX { interface IntrinsicElements { div: {title: string; style: object}; } }\n" +
                                             "class Foo extends Component<{bar: string; baz: number}> {}\n" +
                                             "interface Base { id: string; }\n" +
                                             "interface ButtonProps extends Base { label: string; disabled: boolean; }\n" +
                                             "class Button extends Component<ButtonProps> {}\n";
  /**
   * Counter shared by all calls, so that calls within one test, which share its TempDir, each
   * write app.tsx into their own numbered directory.
   */
  private static int ourRun;

  /** The items offered at | in a .tsx file of the declarations and the line; with an item name, the line after choosing it. */
  private static String complete(Path root, String lineWithCaret, String choice) throws Exception {
    // Pre-increment, so the first call writes into directory "1".
    Path dir = Files.createDirectories(root.resolve(String.valueOf(++ourRun)));
    String text = DECLARATIONS + lineWithCaret.replace("|", "") + "\n";
    Files.writeString(dir.resolve("app.tsx"), text);
    PsiFile file = PsiManager.getInstance(new Project(dir.toString())).findFile(LocalFileSystem.getInstance().findFileByIoFile(dir.resolve("app.tsx").toFile()));
    Editor editor = new EditorImpl(PsiDocumentManager.getInstance(file.getProject()).getDocument(file), file.getProject());
    // The marker is removed from the written text, so its index in the line is the caret's offset
    // after the declarations; for "let a = <Foo b|/>;" the index is 14, just after the "b".
    int offset = DECLARATIONS.length() + lineWithCaret.indexOf('|');
    editor.getCaretModel().moveToOffset(offset);
    List<LookupElement> items = JavaScriptEditingExample.complete(file, editor, offset, new ReactXmlAttributeCompletionContributor());
    // Without a choice, the names are joined by spaces in the order the contributor offers them.
    if (choice == null) return items.stream().map(LookupElement::getLookupString).collect(Collectors.joining(" "));
    // orElseThrow fails the test when the chosen name is not offered at all.
    LookupElement item = items.stream().filter(i -> i.getLookupString().equals(choice)).findFirst().orElseThrow();
    String result = JavaScriptEditingExample.choose(item, file, editor);
    // The text ends in a newline, so the search starts at length - 2 to find the newline before
    // the last line; the expected lines carry "|" where the caret ends.
    return result.substring(result.lastIndexOf('\n', result.length() - 2) + 1).trim();
  }

  @Test
  void propsOfTheComponentOfferedAndChosenWithBraces(@TempDir Path dir) throws Exception {
    // The prefix "b" matches both of Foo's props.
    assertEquals("bar baz", complete(dir, "let a = <Foo b|/>;", null));
    assertEquals("let a = <Foo bar={|}/>;", complete(dir, "let a = <Foo b|/>;", "bar"));
    // Button's own props come before the id inherited from Base.
    assertEquals("label disabled id", complete(dir, "let b = <Button |/>;", null));
  }

  @Test
  void intrinsicElementsGetQuotesForPrimitivesAndBracesElse(@TempDir Path dir) throws Exception {
    assertEquals("title style", complete(dir, "let d = <div |/>;", null));
    assertEquals("let d = <div title=\"|\"/>;", complete(dir, "let d = <div t|/>;", "title"));
    assertEquals("let d = <div style={|}/>;", complete(dir, "let d = <div s|/>;", "style"));
    // Choosing over an existing name that already has a value replaces only the name, keeping
    // "={x}" and leaving the caret inside the braces.
    assertEquals("let a = <Foo bar={|x}/>;", complete(dir, "let a = <Foo b|={x}/>;", "bar"));
  }
}
