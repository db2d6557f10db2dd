/*
 * Builds an ES6 JavaScript file in memory from text whose caret is marked "|", and opens an editor
 * on its document with the caret at that offset. Tests then look up the element at the caret and
 * run an intention with the same project, editor and file. The result is read back from the
 * editor's document, so edits made through either the tree or the document show up.
 */
package com.intellij.lang.javascript.intentions;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.psi.impl.JSFileImpl;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;

/** A JavaScript file made from text with the caret at "|", as the host hands it to an intention. */
final class JsFixture {
  final Project project = new Project(System.getProperty("java.io.tmpdir"));
  final PsiFile file;
  final Editor editor;

  JsFixture(String textWithCaret) {
    // The index is taken before the marker is removed, so it is the offset of the character that
    // followed "|"; text without a marker gives -1.
    int caret = textWithCaret.indexOf('|');
    file = JSFileImpl.createFromText(project, textWithCaret.replace("|", ""), JavaScriptSupportLoader.ECMA_SCRIPT_6);
    editor = new EditorImpl(PsiDocumentManager.getInstance(project).getDocument(file), project);
    editor.getCaretModel().moveToOffset(caret);
  }

  <T extends PsiElement> T atCaret(Class<T> aClass) {
    // With strict false, an element of the class starting right at the caret counts itself; the
    // result is null when no such element encloses the caret.
    return PsiTreeUtil.getParentOfType(file.findElementAt(editor.getCaretModel().getOffset()), aClass, false);
  }

  /** Invokes the action where it is available; the text of the file afterwards, or null where it is not available. */
  String run(IntentionAction action) {
    // isAvailable is checked first, so an intention that refuses the spot returns null and is
    // never invoked.
    if (!action.isAvailable(project, editor, file)) return null;
    action.invoke(project, editor, file);
    return editor.getDocument().getText();
  }
}
