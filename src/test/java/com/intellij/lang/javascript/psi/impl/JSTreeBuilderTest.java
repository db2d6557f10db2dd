/*
 * Checks that the leaves of a parsed TSX file cover its text end to end without gaps or empty
 * tokens, and that comments become comment elements. It also checks that edits flow both ways: a
 * tree replace changes the document, and a document insert, once committed, is reparsed into the
 * tree. The second test resolves every use of a across nested scopes.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.jsdoc.JSDocComment;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.PsiTreeUtil;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

class JSTreeBuilderTest {
  @TempDir
  Path dir;

  /**
   * Depth first in document order, adding only elements with no children.
   */
  private static void leaves(PsiElement element, List<PsiElement> out) {
    if (element.getFirstChild() == null) out.add(element);
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) leaves(child, out);
  }

  @Test
  void leavesHoldTheTextAndEditsReachTheDocument() throws Exception {
    // Mixes a shebang, a JSDoc comment, a type annotation, a JSX tag with an attribute and an
    // embedded expression holding a block comment, and a line comment, so that many kinds of token
    // are covered.
    String text = "#!/usr/bin/env node\n/** doc */\nconst x: number = <A b=\"1\">{y /* c */}</A>; // end\n";
    Path path = Files.writeString(dir.resolve("a.tsx"), text);
    Project project = new Project(dir.toString());
    PsiFile file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByIoFile(path.toFile()));
    List<PsiElement> leaves = new ArrayList<>();
    leaves(file, leaves);
    int offset = 0;
    for (PsiElement leaf : leaves) {
      // Each leaf must start where the previous one ended, and with the final length check this
      // rules out gaps and overlaps.
      assertEquals(offset, leaf.getTextRange().getStartOffset());
      assertFalse(leaf.getText().isEmpty());
      offset += leaf.getTextLength();
    }
    assertEquals(text.length(), offset);
    assertInstanceOf(JSDocComment.class, file.findElementAt(text.indexOf("/**")));
    assertInstanceOf(PsiComment.class, file.findElementAt(text.indexOf("/* c")));

    // findElementAt returns the identifier leaf; its enclosing reference expression is the one
    // replaced.
    PsiElement y = PsiTreeUtil.getParentOfType(file.findElementAt(text.indexOf("y ")), JSReferenceExpression.class);
    y.replace(JSChangeUtil.createExpressionFromText(project, "f(y)").getPsi());
    Document document = PsiDocumentManager.getInstance(project).getDocument(file);
    // Only "{y " changes, to "{f(y) ", with the rest of the text intact.
    assertEquals(text.replace("{y ", "{f(y) "), document.getText());

    document.insertString(0, "var z;\n");
    // Without the commit the tree would not yet see the inserted text; afterwards the file's first
    // child is the new var statement.
    PsiDocumentManager.getInstance(project).commitDocument(document);
    assertInstanceOf(JSVarStatement.class, file.getFirstChild());
  }

  @Test
  void namesResolveToTheInnermostScopeDeclaringThem() {
    String text = "var a; var a; function f(a) { a; } { let a; a; } for (let a of b) a; a;";
    PsiFile file = JSFileImpl.createFromText(new Project(dir.toString()), text, com.intellij.lang.javascript.JavaScriptSupportLoader.ECMA_SCRIPT_6);
    List<String> resolved = new ArrayList<>();
    // Starting at 10 skips the first "var a;"; declaration names such as the second var a and let
    // a have no enclosing reference and are skipped by the null check below.
    for (int i = text.indexOf("a;", 10); i >= 0; i = text.indexOf("a;", i + 1)) {
      JSReferenceExpression reference = PsiTreeUtil.getParentOfType(file.findElementAt(i), JSReferenceExpression.class);
      if (reference == null) continue;
      List<PsiElement> targets = ((JSReferenceExpressionImpl)reference).multiResolve();
      // The number of targets and the text of the first target's parent, for example the parameter
      // list "(a)".
      resolved.add(targets.size() + ":" + targets.get(0).getParent().getText());
    }
    // The top-level a gets two targets, one for each var a.
    assertEquals(List.of("1:(a)", "1:let a;", "1:let a", "2:var a;"), resolved);
    // b is declared nowhere, so it resolves to null.
    assertTrue(PsiTreeUtil.getParentOfType(file.findElementAt(text.indexOf("b)")), JSReferenceExpression.class).resolve() == null);
  }
}
