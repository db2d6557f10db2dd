/*
 * Drives the TypeScript compiler integration from the command line as the host would: it opens
 * files in editors and runs the external annotator, the completion contributor, actions and the
 * before-run task. main opens a project over the folder with the compiler enabled, dispatches on
 * the command word and prints the results. Its finally block drains the event queue and disposes
 * the project before exiting. errors runs at the start of complete and compileOnChange as well,
 * repeating the host's annotation pass when a file opens. compileOnChange finds the compiled
 * output by comparing marked .js files with a snapshot taken before the edit.
 */
package examples;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementPresentation;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.lang.annotation.Annotation;
import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.annotation.ExternalAnnotator;
import com.intellij.lang.javascript.service.JSLanguageService;
import com.intellij.lang.typescript.compiler.TypeScriptCompilerExternalAnnotator;
import com.intellij.lang.typescript.compiler.TypeScriptCompilerService;
import com.intellij.lang.typescript.compiler.TypeScriptCompilerSettings;
import com.intellij.lang.typescript.compiler.TypeScriptToolWindowProvider;
import com.intellij.lang.typescript.compiler.languageService.ide.TypeScriptLanguageServiceCompletionContributor;
import com.intellij.lang.javascript.psi.impl.JSFileImpl;
import com.intellij.lang.typescript.compiler.action.TypeScriptCompileAllAction;
import com.intellij.lang.typescript.compiler.action.before.TypeScriptCompileBeforeRunTask;
import com.intellij.lang.typescript.compiler.action.before.TypeScriptCompileBeforeRunTaskProvider;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfig;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigService;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.impl.SimpleDataContext;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import javax.swing.SwingUtilities;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Does the host's part for the TypeScript service jobs on a project folder:
 * <pre>
 * TypeScriptServiceExample FOLDER errors FILE            errors of a file, as editor annotations
 * TypeScriptServiceExample FOLDER compile-all [no-config] compile every tsconfig (with no-config, every .ts file)
 * TypeScriptServiceExample FOLDER before-run [fail]      compile before a run; with fail, errors stop the run
 * TypeScriptServiceExample FOLDER complete FILE L:C     completion at line L, column C (1-based), e.g. after "o."
 * TypeScriptServiceExample FOLDER change FILE TEXT       edit a file in an editor; the compile queue writes its .js
 * TypeScriptServiceExample FOLDER tool-window            the tool window's actions: compile current, compile all, restart
 * TypeScriptServiceExample FOLDER tsconfig [FILE]        the tsconfig files, and those that include FILE
 * </pre>
 * FILE is relative to FOLDER.
 */
public class TypeScriptServiceExample {
  public static void main(String[] args) throws Exception {
    if (args.length < 2) {
      System.out.println("usage: TypeScriptServiceExample FOLDER errors FILE | compile-all [no-config] | before-run [fail] | change FILE TEXT"
                         + " | complete FILE L:C | tool-window | tsconfig [FILE]");
      return;
    }
    Project project = openProject(new File(args[0]));
    try {
      switch (args[1]) {
        case "errors" -> errors(project, file(project, args[2])).forEach(System.out::println);
        case "compile-all" -> {
          // The settings page's "use tsconfig.json" switch.
          TypeScriptCompilerSettings.getSettings(project).setUseConfigForCompiler(args.length < 3 || !args[2].equals("no-config"));
          runAction(project, new TypeScriptCompileAllAction());
        }
        case "before-run" -> System.out.println("run goes ahead: " + beforeRun(project, args.length > 2 && args[2].equals("fail")));
        case "complete" -> {
          VirtualFile file = file(project, args[2]);
          Document document = FileDocumentManager.getInstance().getDocument(file);
          String[] position = args[3].split(":");
          // Both numbers are 1-based: for "3:5" the offset is the start of line index 2 plus 4.
          int offset = document.getLineStartOffset(Integer.parseInt(position[0]) - 1) + Integer.parseInt(position[1]) - 1;
          for (LookupElement item : complete(project, file, offset)) {
            LookupElementPresentation presentation = new LookupElementPresentation();
            item.renderElement(presentation);
            // Prints the item text, its tail text when present, and " :" followed by the type text
            // when present.
            System.out.println(presentation.getItemText() + (presentation.getTailText() == null ? "" : presentation.getTailText())
                               + (presentation.getTypeText() == null ? "" : " :" + presentation.getTypeText()));
          }
        }
        case "change" -> System.out.println(compileOnChange(project, file(project, args[2]), args[3]));
        case "tool-window" -> {
          // Opens the first .ts file by name, so the tool window's action on the current file has
          // a file to work on.
          FileEditorManager.getInstance(project).openFile(firstTypeScriptFile(project), true);
          for (AnAction action : TypeScriptToolWindowProvider.getToolWindow(project).getActions()) {
            System.out.println("> " + action.getTemplatePresentation().getText());
            runAction(project, action);
          }
          JSLanguageService service = TypeScriptCompilerService.getService(project).getProcess();
          // Polls every 100 ms, at most 100 times (about 10 seconds), while the service reports
          // STARTING.
          for (int i = 0; i < 100 && service.getState() == JSLanguageService.State.STARTING; i++) Thread.sleep(100);
          System.out.println("service after restart: " + service.getState());
        }
        case "tsconfig" -> {
          TypeScriptConfigService service = TypeScriptConfigService.Provider.get(project);
          service.getConfigFiles().forEach(config -> System.out.println("config: " + config));
          if (args.length > 2) {
            for (TypeScriptConfig config : service.getConfigInclude(file(project, args[2]))) System.out.println(args[2] + " is in " + config);
          }
        }
        default -> System.out.println("unknown command " + args[1]);
      }
    }
    finally {
      // The empty task lets pending event-thread work finish before the project is disposed.
      SwingUtilities.invokeAndWait(() -> {});
      Disposer.dispose(project);
    }
    // Reached only when no exception escapes; otherwise the exception leaves main after disposal.
    System.exit(0);
  }

  /** A project over the folder with the TypeScript compiler switched on. */
  public static Project openProject(File folder) {
    Project project = new Project(folder.getPath());
    // The compiler is enabled before any command asks for the service.
    TypeScriptCompilerSettings.getSettings(project).setCompilerEnabled(true);
    return project;
  }

  public static VirtualFile file(Project project, String relativePath) {
    // Resolves the path against the project's base folder; the result is null if no file exists
    // there.
    return LocalFileSystem.getInstance().findFileByIoFile(new File(project.getBasePath(), relativePath));
  }

  /** The host's external annotation pass: the file open in an editor, then collect, annotate, apply. */
  @SuppressWarnings({"unchecked", "rawtypes"})
  public static List<Annotation> errors(Project project, VirtualFile file) {
    FileEditorManager.getInstance(project).openFile(file, true);
    Document document = FileDocumentManager.getInstance().getDocument(file);
    PsiFile psiFile = PsiManager.getInstance(project).findFile(file);
    ExternalAnnotator annotator = new TypeScriptCompilerExternalAnnotator();
    AnnotationHolder holder = new AnnotationHolder();
    // The external annotator's three steps in the host's order: collect information from the file
    // and an editor (false says no earlier errors), annotate, then apply into the holder, whose
    // annotations are returned.
    Object info = annotator.collectInformation(psiFile, new EditorImpl(document, project), false);
    annotator.apply(psiFile, annotator.doAnnotate(info), holder);
    return holder.getAnnotations();
  }

  /**
   * The host's completion: the file open in an editor (its errors shown first, as when it opens), the
   * caret's leaf taken from a copy of the file with a dummy identifier at the caret, then the contributors.
   */
  public static List<LookupElement> complete(Project project, VirtualFile file, int offset) {
    errors(project, file);
    Document document = FileDocumentManager.getInstance().getDocument(file);
    EditorImpl editor = new EditorImpl(document, project);
    // The caret sits at the completion offset.
    editor.getCaretModel().moveToOffset(offset);
    String text = document.getText();
    // The dummy identifier is spliced in at the offset in a separate copy, so the leaf there is an
    // identifier even right after "o."; the real document is unchanged.
    PsiFile copy = new JSFileImpl(project, null, file.getName(), text.substring(0, offset) + "IntellijIdeaRulezzz " + text.substring(offset));
    // The position comes from the copy and the original file from PsiManager; the last argument is
    // the invocation count.
    CompletionParameters parameters = new CompletionParameters(copy.findElementAt(offset), PsiManager.getInstance(project).findFile(file),
                                                               editor, offset, 1);
    List<LookupElement> items = new ArrayList<>();
    // Every result from the single contributor is collected in order.
    CompletionResultSet.runContributors(parameters, List.of(new TypeScriptLanguageServiceCompletionContributor()), 0,
                                        result -> items.add(result.getLookupElement()));
    return items;
  }

  public static void runAction(Project project, AnAction action) throws Exception {
    // The event carries the project's data context, with "example" as its place.
    action.actionPerformed(AnActionEvent.createFromDataContext("example", null, SimpleDataContext.getProjectContext(project)));
    // Waits for queued background tasks, up to 60 seconds, then flushes the event thread so their
    // UI updates are done.
    Task.waitForQueuedTasks(60_000);
    SwingUtilities.invokeAndWait(() -> {});
  }

  /** What the host does before a run: the provider's task, fail-on-error as asked, then executeTask. */
  public static boolean beforeRun(Project project, boolean failOnError) {
    TypeScriptCompileBeforeRunTaskProvider provider = new TypeScriptCompileBeforeRunTaskProvider();
    // A minimal run configuration: only its project and its name are given.
    RunConfiguration configuration = new RunConfiguration() {
      @Override
      public Project getProject() {
        return project;
      }

      @Override
      public String getName() {
        return "example run";
      }
    };
    TypeScriptCompileBeforeRunTask task = provider.createTask(configuration);
    // With failOnError true, compile errors make executeTask return false, which stops the run.
    task.setFailOnError(failOnError);
    DataContext context = SimpleDataContext.getProjectContext(project);
    // true means the run goes ahead.
    return provider.executeTask(context, configuration, new ExecutionEnvironment(project), task);
  }

  /**
   * Types TEXT into the file's editor (unsaved) and waits for the compile queue to write the .js file, wherever the
   * compiler puts it (next to the file, or in the tsconfig's outDir).
   */
  public static String compileOnChange(Project project, VirtualFile file, String text) throws Exception {
    FileEditorManager.getInstance(project).openFile(file, true);
    // The document is edited without saving, as typing in the editor would do.
    FileDocumentManager.getInstance().getDocument(file).setText(text);
    Path base = Path.of(project.getBasePath());
    String name = file.getNameWithoutExtension() + ".js";
    Map<Path, String> before = new HashMap<>();
    // Snapshot of the marked .js files already present; a file missing from it compares against
    // "", so a newly appearing non-empty file counts as changed.
    for (Path js : generatedFiles(base, name)) before.put(js, Files.readString(js));
    // Runs the annotation pass on the edited file, as the host does after a change.
    errors(project, file);
    // Polls every 100 ms, at most 200 times, about 20 seconds.
    for (int i = 0; i < 200; i++) {
      Thread.sleep(100);
      for (Path js : generatedFiles(base, name)) {
        String after = Files.readString(js);
        // Returns the first marked file whose content differs from the snapshot, with its path
        // relative to the project folder.
        if (!after.equals(before.getOrDefault(js, ""))) return base.relativize(js) + ":\n" + after;
      }
    }
    return "not compiled";
  }

  /** The files named NAME in FOLDER's tree that the compiler's answers listed, so they are marked as generated. */
  private static List<Path> generatedFiles(Path folder, String name) throws IOException {
    // Walks the whole tree and keeps files with the exact name whose virtual file carries
    // GENERATED_FILE_MARKER user data.
    return Files.walk(folder).filter(path -> path.getFileName().toString().equals(name)
      && LocalFileSystem.getInstance().findFileByIoFile(path.toFile()).getUserData(JSLanguageService.GENERATED_FILE_MARKER) != null).toList();
  }

  private static VirtualFile firstTypeScriptFile(Project project) {
    // Only direct children of the base folder count; the alphabetically first .ts file is chosen,
    // and orElseThrow throws when there is none.
    return Arrays.stream(project.getBaseDir().getChildren()).filter(child -> "ts".equals(child.getExtension()))
      .min(Comparator.comparing(VirtualFile::getName)).orElseThrow();
  }
}
