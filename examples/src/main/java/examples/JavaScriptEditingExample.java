/*
 * A command-line driver that loads a JavaScript or TypeScript file through the PSI layer, puts an
 * editor caret at a line:column position and runs one job there. Editing jobs go through
 * intentions, refactoring processors or quick fixes and end by printing the whole document. The
 * query jobs (resolve, completion, inspection) print their own report and exit with 0 before the
 * document is printed. Completion runs on a copy of the file with a dummy identifier spliced in at
 * the caret, while variants inserts that identifier into the real document. Exit status 2 means
 * too few arguments, 1 means an unknown job or a job not available at the caret, and 0 means
 * success.
 */
package examples;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementPresentation;
import com.intellij.javascript.flow.FlowCompletionContributor;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.javascript.nodejs.NodeSettings;
import com.intellij.lang.javascript.frameworks.react.ReactXmlAttributeCompletionContributor;
import com.intellij.lang.javascript.intentions.ES6ConvertVarToLetConstQuickFix;
import com.intellij.lang.javascript.intentions.JSAnonymousToArrowFunctionIntention;
import com.intellij.lang.javascript.intentions.JSVariableInitializationExtractor;
import com.intellij.lang.javascript.modules.NpmUsedModulesInstalledInspection;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.impl.JSFileImpl;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.refactoring.convertToClass.JSConvertToClassProcessor;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.lang.typescript.intentions.TypeScriptAddImportStatementFix;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.ContainerUtil;

import java.awt.EventQueue;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import com.intellij.codeInsight.completion.PrioritizedLookupElement;
import com.intellij.codeInsight.lookup.LookupItem;
import com.intellij.lang.javascript.completion.JSLookupPriority;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptClass;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.resolve.BaseJSSymbolProcessor;
import com.intellij.lang.javascript.psi.resolve.JSGenericTypesEvaluator;
import com.intellij.lang.javascript.psi.resolve.JSInheritanceUtil;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.resolve.VariantsProcessor;
import java.util.Collection;
import java.util.Comparator;

/**
 * JavaScript editing: {@code <job> <file> <line:column>} loads the file as the host does, finds the element
 * at the caret (1-based line and column), runs the job there and prints the new text. Jobs:
 * var-to-let (the var statement at the caret becomes let/const), to-arrow (the anonymous function at the caret
 * becomes an arrow function), split-init (the variable at the caret becomes an assignment, the others stay declared),
 * to-class (the function at the caret and its prototype members become a class; what is left is listed first).
 * The resolve jobs print what they find: type-of (the type of the expression at the caret), variants (the completion
 * variants at the caret, members of the qualifier's type after a dot), inheritance (supers and subclasses of the class
 * at the caret, or what the method at the caret overrides, implements and is overridden by), generic-type (the called
 * function's return type and the type with the call's generic arguments substituted), ts-class (the constructors,
 * overloads, members and readonly fields of the TypeScript class at the caret).
 */
public class JavaScriptEditingExample {
  /** What the host inserts at the caret in the copy of the file it completes in. */
  private static final String DUMMY = "IntellijIdeaRulezzz";

  /**
   * Every path ends in System.exit, so the process stops even if the host has started non-daemon
   * threads.
   */
  public static void main(String[] args) throws Exception {
    if (args.length < 3) {
      System.err.println("usage: var-to-let|to-arrow|split-init|to-class|add-import [choice]|flow-complete|react-attrs [item]|" +
                         "npm-modules [fix]|type-of|variants|inheritance|generic-type|ts-class <file> <line:column>");
      System.exit(2);
    }
    File ioFile = new File(args[1]).getAbsoluteFile();
    Project project = new Project(ioFile.getParent());
    PsiFile file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByIoFile(ioFile));
    Document document = PsiDocumentManager.getInstance(project).getDocument(file);
    Editor editor = new EditorImpl(document, project);
    String[] position = args[2].split(":");
    // Both numbers are 1-based: "3:5" is the start of line index 2 plus 4. The column is not
    // checked against the line's length.
    int offset = document.getLineStartOffset(Integer.parseInt(position[0]) - 1) + Integer.parseInt(position[1]) - 1;
    editor.getCaretModel().moveToOffset(offset);
    // element is the leaf token at the offset, and most jobs climb from it to the construct they
    // need.
    PsiElement element = file.findElementAt(offset);

    boolean done = switch (args[0]) {
      case "var-to-let" -> {
        JSVarStatement statement = PsiTreeUtil.getParentOfType(element, JSVarStatement.class);
        // With no enclosing var statement, the job yields false and exits with 1.
        yield statement != null && run(new ES6ConvertVarToLetConstQuickFix(statement), project, editor, file);
      }
      // No element is looked up here; the intention's own availability check at the caret decides.
      case "to-arrow" -> run(new JSAnonymousToArrowFunctionIntention(), project, editor, file);
      case "split-init" -> {
        JSVariable variable = PsiTreeUtil.getParentOfType(element, JSVariable.class, false);
        // Only variables whose direct parent is a var statement qualify; any other variable at the
        // caret gives false.
        if (variable != null && variable.getParent() instanceof JSVarStatement) new JSVariableInitializationExtractor(variable).transform();
        yield variable != null && variable.getParent() instanceof JSVarStatement;
      }
      case "to-class" -> {
        JSFunction function = PsiTreeUtil.getParentOfType(element, JSFunction.class, false);
        if (function != null) new JSConvertToClassProcessor(project, null, function).run();
        yield function != null;
      }
      // Query jobs exit inside the switch, so the document is never printed for them; the yield
      // only completes the switch expression.
      case "type-of", "variants", "inheritance", "generic-type", "ts-class" -> {
        System.out.print(resolveJob(args[0], file, document, offset));
        System.exit(0);
        yield true;
      }
      case "add-import" -> {
        JSReferenceExpression reference = PsiTreeUtil.getParentOfType(element, JSReferenceExpression.class, false);
        // The one-element array lets the lambda, which runs on the dispatch thread, hand its
        // result back, since captured locals must be effectively final.
        boolean[] imported = {false};
        if (reference != null) {
          // A missing choice argument becomes 0, which means that no chooser item is picked.
          EventQueue.invokeAndWait(() -> imported[0] = addImport(reference, editor, args.length > 3 ? Integer.parseInt(args[3]) : 0));
        }
        yield imported[0];
      }
      case "flow-complete" -> {
        printItems(complete(file, editor, offset, new FlowCompletionContributor()));
        System.exit(0);
        yield true;
      }
      case "react-attrs" -> {
        List<LookupElement> items = complete(file, editor, offset, new ReactXmlAttributeCompletionContributor());
        printItems(items);
        // The item number is 1-based, so 0 or a number past the list throws; choose edits the real
        // document, not the completion copy.
        if (args.length > 3 && !items.isEmpty()) System.out.print(choose(items.get(Integer.parseInt(args[3]) - 1), file, editor));
        System.exit(0);
        yield true;
      }
      case "npm-modules" -> {
        // A fix number of 0 only lists the problems.
        npmModules(file, offset, args.length > 3 ? Integer.parseInt(args[3]) : 0);
        System.exit(0);
        yield true;
      }
      default -> {
        System.err.println("unknown job: " + args[0]);
        yield false;
      }
    };
    // An unknown job also ends here, after its own message.
    if (!done) {
      System.err.println(args[0] + " is not available at " + args[2]);
      System.exit(1);
    }
    System.out.print(document.getText());
    System.exit(0);
  }

  /**
   * On the dispatch thread as the host runs it: the fix the host makes for an unresolved name, invoked where available.
   * With several candidates it shows a chooser: its items are printed, and the one numbered by choice (1-based) is chosen.
   */
  public static boolean addImport(JSReferenceExpression reference, Editor editor, int choice) {
    // The fix is built for the reference's name at the caret.
    TypeScriptAddImportStatementFix fix = new TypeScriptAddImportStatementFix(reference.getReferenceName(), reference);
    PsiFile file = reference.getContainingFile();
    // When the fix is not available, nothing is printed and the caller exits with 1.
    if (!fix.isAvailable(file.getProject(), editor, file)) return false;
    fix.invoke(file.getProject(), editor, file);
    // A null chooser means none was shown; the import still counts as done.
    JBPopup chooser = JBPopup.takeShown();
    if (chooser != null) {
      System.out.println(chooser.getTitle() + ":");
      for (int i = 0; i < chooser.getItems().size(); i++) System.out.println("  " + (i + 1) + ". " + chooser.getItems().get(i));
      // choice 2 picks index 1, and with choice 0 the chooser is printed but left unchosen.
      if (choice > 0) chooser.choose(choice - 1);
    }
    return true;
  }

  /**
   * As the host completes at the caret: the contributors run in order on a copy of the file with a dummy identifier at the
   * caret (the position), the original file and the editor; the items they give.
   */
  public static List<LookupElement> complete(PsiFile file, Editor editor, int offset, CompletionContributor... contributors) {
    String text = file.getText();
    // For text "a.b" and offset 2, the copy is "a." + DUMMY + "b". The text before the caret is
    // the same in both files, so the offset means the same place in each, and the original is left
    // untouched.
    JSFileImpl copy = new JSFileImpl(file.getProject(), null, file.getName(), text.substring(0, offset) + DUMMY + text.substring(offset));
    copy.setOriginalFile(file);
    // The position is taken from the copy, where the dummy makes an identifier at the caret, while
    // the original file and editor are passed alongside it.
    CompletionParameters parameters = new CompletionParameters(copy.findElementAt(offset), file, editor, offset, 1);
    List<LookupElement> items = new ArrayList<>();
    // Each result's lookup element is kept in arrival order, with no sorting or removal of
    // duplicates.
    CompletionResultSet.runContributors(parameters, List.of(contributors), 0, result -> items.add(result.getLookupElement()));
    return items;
  }

  /**
   * As the host inserts a chosen item: the name typed before the caret replaced by the item's lookup string, then the
   * item's insert handler; the text afterwards with the caret shown as |.
   */
  public static String choose(LookupElement item, PsiFile file, Editor editor) {
    Document document = editor.getDocument();
    int end = editor.getCaretModel().getOffset();
    int start = end;
    while (start > 0 && Character.isJavaIdentifierPart(document.getText().charAt(start - 1))) start--;
    document.replaceString(start, end, item.getLookupString());
    // The caret is put after the inserted string, and the context covers exactly that string,
    // before the handler runs. The handler may move the caret, which is why the caret is read
    // again afterwards.
    editor.getCaretModel().moveToOffset(start + item.getLookupString().length());
    // '\n' is passed as the completion character, as when an item is chosen with Enter.
    item.handleInsert(new InsertionContext(editor, file, '\n', start, start + item.getLookupString().length()));
    int caret = editor.getCaretModel().getOffset();
    return document.getText().substring(0, caret) + "|" + document.getText().substring(caret);
  }

  private static void printItems(List<LookupElement> items) {
    if (items.isEmpty()) System.out.println("no items");
    for (LookupElement item : items) {
      LookupElementPresentation presentation = new LookupElementPresentation();
      item.renderElement(presentation);
      // Bold items are wrapped in asterisks, and the tail text follows after a space when there is
      // one.
      String text = presentation.isItemTextBold() ? "*" + presentation.getItemText() + "*" : presentation.getItemText();
      System.out.println(text + (presentation.getTailText() == null ? "" : " " + presentation.getTailText()));
    }
  }

  /**
   * The problems the inspection reports on the file, each with its fixes numbered; with a fix number, that fix of the
   * problem at the caret is applied as the host applies it (npm against the local registry unless -Dnpm.registry is set)
   * and the file is inspected again.
   */
  private static void npmModules(PsiFile file, int offset, int fixNumber) throws Exception {
    NpmUsedModulesInstalledInspection inspection = new NpmUsedModulesInstalledInspection();
    List<ProblemDescriptor> problems = inspection.inspect(file);
    printProblems(problems);
    // ContainerUtil.find gives the first problem whose element range holds the caret, or null.
    ProblemDescriptor atCaret = ContainerUtil.find(problems, p -> p.getPsiElement().getTextRange().containsOffset(offset));
    // Without a fix number or a problem at the caret, only the listing is printed; a number larger
    // than the problem's fix count throws.
    if (fixNumber <= 0 || atCaret == null) return;
    LocalQuickFix fix = atCaret.getFixes()[fixNumber - 1];
    System.out.println("applying: " + fix.getName());
    // A local registry is started only when the property is not already set, and the property is
    // then pointed at it. The finally block closes that registry even if the fix fails.
    LocalNpmRegistry registry = System.getProperty(NodeSettings.NPM_REGISTRY_PROPERTY) == null ? new LocalNpmRegistry() : null;
    if (registry != null) System.setProperty(NodeSettings.NPM_REGISTRY_PROPERTY, registry.getUrl());
    try {
      fix.applyFix(file.getProject(), atCaret);
      // The wait is up to 300,000 ms for the background work the fix queued, so package.json is
      // complete before it is read.
      Task.waitForQueuedTasks(300_000);
    }
    finally {
      if (registry != null) registry.close();
    }
    // Only a package.json in the file's own folder is printed.
    VirtualFile packageJson = file.getVirtualFile().getParent().findChild("package.json");
    if (packageJson != null) System.out.print("package.json:\n" + VfsUtilCore.loadText(packageJson));
    // The file is fetched again through the manager, so the second pass checks the PSI as it
    // stands after the fix.
    printProblems(inspection.inspect(PsiManager.getInstance(file.getProject()).findFile(file.getVirtualFile())));
  }

  private static void printProblems(List<ProblemDescriptor> problems) {
    if (problems.isEmpty()) System.out.println("no problems");
    for (ProblemDescriptor problem : problems) {
      System.out.println(problem.getPsiElement().getText() + ": " + problem.getDescriptionTemplate());
      LocalQuickFix[] fixes = problem.getFixes();
      // Fixes are numbered from 1, matching the fixNumber - 1 lookup in npmModules.
      for (int i = 0; i < fixes.length; i++) System.out.println("  " + (i + 1) + ". " + fixes[i].getName());
    }
  }

  /** As the host runs an intention: offered only when available, then invoked. */
  private static boolean run(IntentionAction action, Project project, Editor editor, PsiFile file) {
    if (!action.isAvailable(project, editor, file)) return false;
    // The intention's text goes to stderr so that stdout carries only the resulting document.
    System.err.println(action.getText());
    action.invoke(project, editor, file);
    return true;
  }

  /** The jobs that answer rather than edit. */
  private static String resolveJob(String job, PsiFile file, Document document, int offset) {
    StringBuilder out = new StringBuilder();
    PsiElement element = file.findElementAt(offset);
    switch (job) {
      case "type-of" -> {
        JSExpression expression = PsiTreeUtil.getParentOfType(element, JSExpression.class, false);
        // When the caret is on a callee, such as foo in foo(1), the whole call is used, so its
        // result type is reported.
        if (expression != null && expression.getParent() instanceof JSCallExpression &&
            ((JSCallExpression)expression.getParent()).getMethodExpression() == expression) {
          expression = (JSExpression)expression.getParent();
        }
        JSType type = expression == null ? null : JSResolveUtil.getExpressionJSType(expression);
        out.append(expression == null ? "no expression" : expression.getText()).append(": ").append(type == null ? "unknown" : type.getTypeText());
      }
      case "variants" -> {
        // as the host completes: a dummy name at the caret, then the scopes' declarations and the index's members offered
        document.insertString(offset, DUMMY);
        PsiDocumentManager.getInstance(file.getProject()).commitDocument(document);
        // The caret must be where an identifier forms a reference expression, because reference is
        // used without a null check.
        JSReferenceExpression reference = PsiTreeUtil.getParentOfType(file.findElementAt(offset), JSReferenceExpression.class);
        VariantsProcessor processor = new VariantsProcessor(null, file, reference, BaseJSSymbolProcessor.MatchMode.Strict);
        // Unqualified names walk up the enclosing scopes for local declarations. Names after a dot
        // rely only on the index pass below, where the processor matches members against the
        // qualifier.
        if (reference.getQualifier() == null) JSResolveUtil.treeWalkUp(processor, reference, reference.getParent(), reference);
        // Every file in the resolve scope is offered, but only its symbols with a namespace are
        // added; acceptsFile is called before each file's symbols.
        for (PsiFile indexed : JSResolveUtil.getFiles(JSResolveUtil.getResolveScope(file))) {
          processor.acceptsFile(indexed);
          for (JSPsiElementBase symbol : PsiTreeUtil.findChildrenOfType(indexed, JSPsiElementBase.class)) {
            if (symbol.getNamespace() != null) processor.doAdd(symbol);
          }
        }
        List<LookupElement> items = new ArrayList<>(processor.getFinalResults());
        // Negating the priority sorts the items from highest to lowest.
        items.sort(Comparator.comparingDouble(item -> -priority(item)));
        for (LookupElement item : items) {
          // Items at or below MAX_PRIORITY's value are marked as partial matches.
          out.append(item.getLookupString()).append(priority(item) > JSLookupPriority.MAX_PRIORITY.getPriorityValue() ? "" : " (partial match)").append('\n');
        }
      }
      case "inheritance" -> {
        JSFunction method = PsiTreeUtil.getParentOfType(element, JSFunction.class, false);
        JSClass jsClass = PsiTreeUtil.getParentOfType(element, JSClass.class, false);
        // The method branch is taken only for a function directly inside a class. A function
        // nested in a method falls through to the class branch.
        if (method != null && method.getParent() instanceof JSClass) {
          out.append("overrides: ").append(names(JSInheritanceUtil.findNearestOverriddenMembers(method, true))).append('\n');
          out.append("implements: ").append(names(JSInheritanceUtil.findImplementedMethods(method))).append('\n');
          List<JSFunction> overriding = new ArrayList<>();
          // Every overriding method the walk reaches below the class is collected.
          JSInheritanceUtil.iterateMethodsDown(method, overriding::add);
          out.append("overridden by: ").append(names(overriding));
        }
        else if (jsClass != null) {
          out.append("supers: ").append(names(JSInheritanceUtil.findAllParentsForClass(jsClass, true))).append('\n');
          out.append("subclasses: ").append(names(JSInheritanceUtil.findDirectSubClasses(jsClass, false)));
        }
      }
      case "generic-type" -> {
        JSCallExpression call = PsiTreeUtil.getParentOfType(element, JSCallExpression.class);
        // Only calls whose callee is a reference are handled; if the callee does not resolve to a
        // function, the output stays empty.
        JSFunction function = call == null || !(call.getMethodExpression() instanceof JSReferenceExpression) ? null :
                              JSPsiImplUtils.getPossibleFunction(((JSReferenceExpression)call.getMethodExpression()).resolve());
        if (function != null) {
          JSType declared = function.getReturnType();
          // The declared return type is printed next to the type evaluated with the call's generic
          // arguments, so a declared T can print as string for a call that fixes T to string.
          JSType type = JSGenericTypesEvaluator.getInstance().evaluateGenerics(declared, call.getMethodExpression(), function);
          out.append(call.getText()).append(": ").append(declared == null ? "unknown" : declared.getTypeText()).append(" -> ")
            .append(type == null ? "unknown" : type.getTypeText());
        }
      }
      case "ts-class" -> {
        TypeScriptClass tsClass = PsiTreeUtil.getParentOfType(element, TypeScriptClass.class, false);
        if (tsClass != null) {
          out.append("class ").append(tsClass.getName()).append('\n');
          for (JSFunction constructor : tsClass.getConstructors()) {
            // Every constructor is cast to TypeScriptFunction to ask whether it is an overload
            // declaration.
            out.append("constructor").append(constructor.getParameterList().getText())
              .append(((TypeScriptFunction)constructor).isOverloadDeclaration() ? " (overload)" : "").append('\n');
          }
          for (JSElement member : tsClass.getMembers()) {
            out.append("member ").append(member.getName());
            if (member instanceof TypeScriptFunction) out.append(" overloads before it: ").append(((TypeScriptFunction)member).getOverloadDeclarations().size());
            // Variables are labelled from isConst alone, as const or mutable.
            if (member instanceof JSVariable) out.append(((JSVariable)member).isConst() ? " const" : " mutable");
            out.append('\n');
          }
          out.append("inherited constructors: ").append(names(tsClass.getIndirectSuperConstructors()));
        }
      }
    }
    // Empty output becomes "<job>: nothing at the caret"; otherwise exactly one trailing newline
    // is ensured.
    return out.length() == 0 ? job + ": nothing at the caret\n" : out.toString().endsWith("\n") ? out.toString() : out + "\n";
  }

  private static double priority(LookupElement item) {
    // Any element that is not a LookupItem is cast to PrioritizedLookupElement.
    return item instanceof LookupItem ? ((LookupItem<?>)item).getPriority() : ((PrioritizedLookupElement)item).getPriority();
  }

  /** Class.member for class members. */
  private static String names(Collection<? extends PsiElement> elements) {
    List<String> names = new ArrayList<>();
    // Named elements give their qualified name, and any other element gives its source text; with
    // no elements the result is an empty string.
    for (PsiElement e : elements) names.add(e instanceof JSQualifiedNamedElement ? ((JSQualifiedNamedElement)e).getQualifiedName() : e.getText());
    return String.join(", ", names);
  }
}
