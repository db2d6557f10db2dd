package examples;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.lang.javascript.intentions.ES6ConvertVarToLetConstQuickFix;
import com.intellij.lang.javascript.intentions.JSAnonymousToArrowFunctionIntention;
import com.intellij.lang.javascript.intentions.JSVariableInitializationExtractor;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.refactoring.convertToClass.JSConvertToClassProcessor;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.PsiTreeUtil;

import java.io.File;

/**
 * JavaScript editing (002, E1-E4): {@code <file> <line:column> <job>} loads the file as the host does, finds the element
 * at the caret (1-based line and column), runs the job there and prints the new text. Jobs:
 * var-to-let (E1, the var statement at the caret becomes let/const), to-arrow (E2, the anonymous function at the caret
 * becomes an arrow function), split-init (E3, the variable at the caret becomes an assignment, the others stay declared),
 * to-class (E4, the function at the caret and its prototype members become a class; what is left is listed first).
 */
public class JsEditExample {
  public static void main(String[] args) {
    if (args.length != 3) {
      System.err.println("usage: <file> <line:column> var-to-let|to-arrow|split-init|to-class");
      System.exit(2);
    }
    File ioFile = new File(args[0]).getAbsoluteFile();
    Project project = new Project(ioFile.getParent());
    PsiFile file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByIoFile(ioFile));
    Document document = PsiDocumentManager.getInstance(project).getDocument(file);
    Editor editor = new EditorImpl(document, project);
    String[] position = args[1].split(":");
    int offset = document.getLineStartOffset(Integer.parseInt(position[0]) - 1) + Integer.parseInt(position[1]) - 1;
    editor.getCaretModel().moveToOffset(offset);
    PsiElement element = file.findElementAt(offset);

    boolean done = switch (args[2]) {
      case "var-to-let" -> {
        JSVarStatement statement = PsiTreeUtil.getParentOfType(element, JSVarStatement.class);
        yield statement != null && run(new ES6ConvertVarToLetConstQuickFix(statement), project, editor, file);
      }
      case "to-arrow" -> run(new JSAnonymousToArrowFunctionIntention(), project, editor, file);
      case "split-init" -> {
        JSVariable variable = PsiTreeUtil.getParentOfType(element, JSVariable.class, false);
        if (variable != null && variable.getParent() instanceof JSVarStatement) new JSVariableInitializationExtractor(variable).transform();
        yield variable != null && variable.getParent() instanceof JSVarStatement;
      }
      case "to-class" -> {
        JSFunction function = PsiTreeUtil.getParentOfType(element, JSFunction.class, false);
        if (function != null) new JSConvertToClassProcessor(project, null, function).run();
        yield function != null;
      }
      default -> {
        System.err.println("unknown job: " + args[2]);
        yield false;
      }
    };
    if (!done) {
      System.err.println(args[2] + " is not available at " + args[1]);
      System.exit(1);
    }
    System.out.print(document.getText());
    System.exit(0);
  }

  /** As the host runs an intention: offered only when available, then invoked. */
  private static boolean run(IntentionAction action, Project project, Editor editor, PsiFile file) {
    if (!action.isAvailable(project, editor, file)) return false;
    System.err.println(action.getText());
    action.invoke(project, editor, file);
    return true;
  }
}
