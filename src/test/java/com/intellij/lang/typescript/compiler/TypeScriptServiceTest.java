/*
 * Exercises the TypeScript compiler service on one temporary folder and one project, both created
 * once for the class. The folder holds a tsconfig with compileOnSave, `a.ts` with a single type
 * error, a clean `b.ts`, and `c.ts`, which gives an object to complete on. Helpers from
 * `TypeScriptServiceExample` open the project and drive annotation, completion, actions,
 * before-run compiling and compile-on-change. Tests share the folder and the service, so files
 * that one test writes (the `.js` outputs, `node_modules`) are present for the tests that run
 * after it.
 */
package com.intellij.lang.typescript.compiler;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementPresentation;
import com.intellij.lang.annotation.Annotation;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.lang.javascript.service.JSLanguageService;
import com.intellij.lang.javascript.service.ui.JSLanguageServiceToolWindowManager;
import com.intellij.lang.typescript.compiler.action.TypeScriptCompileAllAction;
import com.intellij.lang.typescript.compiler.compilerService.protocol.commands.TypeScriptServiceCommandClean;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfig;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigService;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.problems.WolfTheProblemSolver;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import static examples.TypeScriptServiceExample.*;
import static org.junit.jupiter.api.Assertions.*;

/** The TypeScript service jobs on one project folder, with one service process for the class. */
class TypeScriptServiceTest {
  /**
   * Being static, the directory is created once for the whole class and shared by every test.
   */
  @TempDir
  static Path dir;
  /**
   * Opened in `setUp` and disposed in `tearDown`, so it lives across all tests.
   */
  static Project project;

  @BeforeAll
  static void setUp() throws IOException {
    Files.writeString(dir.resolve("tsconfig.json"), "{\"compileOnSave\": true}");
    Files.writeString(dir.resolve("a.ts"), "// first line\nlet n: number = \"x\";\n");
    Files.writeString(dir.resolve("b.ts"), "export const b = 1;\n");
    // The second line, `o.alpha;`, gives completion a qualifier whose members are known.
    Files.writeString(dir.resolve("c.ts"), "const o = {alpha: 1, beta() { return ''; }};\no.alpha;\n");
    project = openProject(dir.toFile());
  }

  @AfterAll
  static void tearDown() {
    Disposer.dispose(project);
  }

  @Test
  void errorIsAnnotatedAtItsLineAndColumn() {
    List<Annotation> annotations = errors(project, file(project, "a.ts"));
    assertEquals(1, annotations.size());
    Annotation error = annotations.get(0);
    assertEquals(HighlightSeverity.ERROR, error.getSeverity());
    assertTrue(error.getMessage().startsWith("TS2322: Type 'string' is not assignable"), error.getMessage());
    // Offsets 18 and 19 cover exactly the `n` in `let n`, as worked out for `a.ts` in `setUp`.
    assertEquals(18, error.getStartOffset());
    assertEquals(19, error.getEndOffset());
    // Besides the annotation, the file must be flagged as a problem file.
    assertTrue(WolfTheProblemSolver.getInstance(project).isProblemFile(file(project, "a.ts")));
  }

  @Test
  void completionAfterQualifierComesFromTheService() {
    // This is the offset right after "o." on the second line of `c.ts`.
    int offset = "const o = {alpha: 1, beta() { return ''; }};\no.".length();
    // The contributor waits at most a second for the service; a first request on a loaded machine warms the service up.
    complete(project, file(project, "c.ts"), offset);
    List<String> items = new ArrayList<>();
    for (LookupElement item : complete(project, file(project, "c.ts"), offset)) {
      LookupElementPresentation presentation = new LookupElementPresentation();
      item.renderElement(presentation);
      // Java turns a null part into "null" when concatenating, which is why `alpha`, having no
      // tail text, shows up as "alphanull number".
      items.add(presentation.getItemText() + presentation.getTailText() + presentation.getTypeText());
    }
    assertEquals(List.of("alphanull number", "beta() string"), items);
    // Only the items that start with the identifier before the caret, here `o.al`.
    assertEquals(List.of("alpha"), complete(project, file(project, "c.ts"), offset + 2).stream().map(LookupElement::getLookupString).toList());
  }

  @Test
  void compileAllWritesJsAndLogsErrorsToToolWindow() throws Exception {
    // Compiling with the tsconfig writes each output next to its source.
    runAction(project, new TypeScriptCompileAllAction());
    assertTrue(Files.isRegularFile(dir.resolve("a.js")));
    assertTrue(Files.isRegularFile(dir.resolve("b.js")));
    List<String> errors = TypeScriptToolWindowProvider.getToolWindow(project).getProjectErrors().stream()
      .map(Object::toString).collect(Collectors.toList());
    // Only `a.ts` has an error, so exactly one entry is logged. It uses the 1-based line and
    // column (2:5) worked out in `setUp`.
    assertEquals(1, errors.size(), errors.toString());
    assertTrue(errors.get(0).contains("a.ts:2:5 TS2322"), errors.get(0));
  }

  @Test
  void compileAllWithoutConfigCompilesEveryFile(@TempDir Path folder) throws Exception {
    Files.writeString(folder.resolve("a.ts"), "let n: number = \"x\";\n");
    Files.writeString(folder.resolve("b.ts"), "export const b = 1;\n");
    Project noConfig = openProject(folder.toFile());
    try {
      // The settings page's "use tsconfig.json" switched off: every .ts file is compiled on its own.
      TypeScriptCompilerSettings.getSettings(noConfig).setUseConfigForCompiler(false);
      runAction(noConfig, new TypeScriptCompileAllAction());
      assertTrue(Files.isRegularFile(folder.resolve("a.js")));
      assertTrue(Files.isRegularFile(folder.resolve("b.js")));
      // Here `a.ts` has no comment line, so the same error is at 1:5.
      assertTrue(TypeScriptToolWindowProvider.getToolWindow(noConfig).getProjectErrors().toString().contains("a.ts:1:5 TS2322"));
      // A file the service gives no result for (its declaration output is a folder) does not stop the files after it.
      Files.writeString(folder.resolve("tsconfig.json"), "{\"compilerOptions\": {\"declaration\": true}}");
      for (String name : List.of("a", "b")) {
        // Folders named `a.d.ts` and `b.d.ts` block the declaration outputs. Deleting the `.js`
        // files means the second run must rewrite both of them.
        Files.createDirectories(folder.resolve(name + ".d.ts"));
        Files.delete(folder.resolve(name + ".js"));
      }
      runAction(noConfig, new TypeScriptCompileAllAction());
      // Finding `b.js` proves that compiling continued after `a.ts` gave no result.
      assertTrue(Files.isRegularFile(folder.resolve("a.js")) && Files.isRegularFile(folder.resolve("b.js")));
    }
    finally {
      // Disposing in `finally` shuts down this second project even when an assertion fails.
      Disposer.dispose(noConfig);
    }
  }

  @Test
  void compileBeforeRunStopsTheRunOnlyWithFailOnError() {
    // The error in `a.ts` stops the run only when fail-on-error, the second argument, is true.
    assertTrue(beforeRun(project, false));
    assertFalse(beforeRun(project, true));
  }

  @Test
  void changedFileIsCompiledByTheQueueAndItsOutputIsMarkedGenerated() throws Exception {
    // The helper returns the compiled JavaScript text for the changed `b.ts`.
    String js = compileOnChange(project, file(project, "b.ts"), "export const changed = 42;\n");
    assertTrue(js.contains("changed = 42;"), js);
    // The output file must carry the generated marker.
    assertEquals(Boolean.TRUE, file(project, "b.js").getUserData(JSLanguageService.GENERATED_FILE_MARKER));
    // The generated output must also get no error annotations.
    assertTrue(errors(project, file(project, "b.js")).isEmpty());
  }

  @Test
  void toolWindowActionsCompileAndRestart() throws Exception {
    JSLanguageServiceToolWindowManager toolWindow = TypeScriptToolWindowProvider.getToolWindow(project);
    List<AnAction> actions = toolWindow.getActions();
    // Order matters, because index 2 below is taken to be the restart action.
    assertEquals(List.of("Compile Current File", "Compile All", "Restart TypeScript Service"),
                 actions.stream().map(action -> action.getTemplatePresentation().getText()).collect(Collectors.toList()));
    TypeScriptCompilerService service = TypeScriptCompilerService.getService(project);
    JSLanguageService before = service.getProcess();
    runAction(project, actions.get(2));
    // Restarting disposes of the old process, and `getProcess` then hands out a new one.
    assertEquals(JSLanguageService.State.DISPOSED, before.getState());
    JSLanguageService after = service.getProcess();
    assertNotSame(before, after);
    // After a clean command to the new process, `a.ts` still gets its one error, which shows the
    // restarted service answers.
    service.sendCleanCommandToCompiler(new TypeScriptServiceCommandClean(true));
    assertEquals(1, errors(project, file(project, "a.ts")).size());
    assertEquals(JSLanguageService.State.STARTED, after.getState());
    assertNotNull(toolWindow.getProcessHandler());
  }

  @Test
  void configIncludesTheFilesOfItsFolder() throws IOException {
    // The library file lies under the tsconfig's folder but inside `node_modules`.
    Files.createDirectories(dir.resolve("node_modules/x"));
    Files.writeString(dir.resolve("node_modules/x/index.ts"), "export {}");
    TypeScriptConfigService service = TypeScriptConfigService.Provider.get(project);
    List<TypeScriptConfig> configs = List.copyOf(service.getConfigFiles());
    // The new `node_modules` folder contains no tsconfig, so the project still has only the one
    // config.
    assertEquals(1, configs.size());
    assertEquals(dir.resolve("tsconfig.json").toString(), configs.get(0).getConfigFile().getPath());
    List<TypeScriptConfig> including = List.copyOf(service.getConfigInclude(file(project, "a.ts")));
    assertEquals(configs.get(0).getConfigFile(), including.get(0).getConfigFile());
    VirtualFile library = file(project, "node_modules/x/index.ts");
    // The config that includes `a.ts` does not include the library file.
    assertTrue(service.getConfigInclude(library).isEmpty());
  }
}
