/*
 * Builds a small project with left-pad installed under node_modules and an app.js that uses it, a
 * subpath of the missing package gone, a relative file and a core module. It then runs
 * NpmUsedModulesInstalledInspection on app.js. describe renders each problem as the flagged text,
 * the description and its fix names. Only left-pad, installed but not listed, and gone, not
 * installed, are reported; the relative and core requires never are.
 */
package com.intellij.lang.javascript.modules;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;

class NpmUsedModulesInstalledInspectionTest {
  /** The problems on app.js (left-pad installed, a subpath of gone not, a local file and a core module), with package.json if given. */
  private static List<ProblemDescriptor> inspect(Path dir, String packageJson) throws Exception {
    // With null no package.json is written, which the second test uses for a subdirectory without
    // one of its own.
    if (packageJson != null) Files.writeString(dir.resolve("package.json"), packageJson);
    Files.createDirectories(dir.resolve("node_modules/left-pad"));
    // This version is what the add-to-dependencies fixes write, as "^1.3.0".
    Files.writeString(dir.resolve("node_modules/left-pad/package.json"), "{\"version\": \"1.3.0\"}");
    Files.writeString(dir.resolve("node_modules/left-pad/index.js"), "");
    // './local' is a relative path and 'fs' a core module, and neither is expected among the
    // problems.
    Files.writeString(dir.resolve("app.js"), "require('left-pad');\nimport g from 'gone/fp';\nrequire('./local'); require('fs');\n");
    PsiFile file = PsiManager.getInstance(new Project(dir.toString())).findFile(LocalFileSystem.getInstance().findFileByIoFile(dir.resolve("app.js").toFile()));
    return new NpmUsedModulesInstalledInspection().inspect(file);
  }

  private static List<String> describe(List<ProblemDescriptor> problems) {
    // Fix names are appended in list form, for example "[Install 'gone', Run 'npm install']".
    return problems.stream().map(p -> p.getPsiElement().getText() + ": " + p.getDescriptionTemplate() + " " +
                                      Arrays.stream(p.getFixes()).map(LocalQuickFix::getName).collect(Collectors.toList())).collect(Collectors.toList());
  }

  @Test
  void notInstalledAndNotInDependenciesReportedWithTheirFixes(@TempDir Path dir) throws Exception {
    // A require is flagged on its string literal and an import on its from clause, and the install
    // fixes name the package gone, not the subpath gone/fp.
    assertEquals(List.of("'left-pad': Module is not listed in package.json dependencies " +
                         "[Add 'left-pad' to dependencies in package.json, Add 'left-pad' to devDependencies in package.json]",
                         "from 'gone/fp': Module is not installed [Install 'gone' and save to dependencies, " +
                         "Install 'gone' and save to devDependencies, Install 'gone', Run 'npm install']"),
                 describe(inspect(dir, "{\"name\": \"app\"}")));
  }

  @Test
  void recordFixWritesInstalledVersionAndWithoutPackageJsonOnlyMissingModulesCount(@TempDir Path dir) throws Exception {
    // get(0) is the left-pad problem, and fix 1 adds it to devDependencies.
    ProblemDescriptor problem = inspect(dir, "{\"devDependencies\": {\"z\": \"1\"}}").get(0);
    problem.getFixes()[1].applyFix(problem.getPsiElement().getProject(), problem);
    // The entry lands before the existing "z" with the caret version of the installed package, and
    // the file is written with two-space indentation and a trailing newline.
    assertEquals("{\n  \"devDependencies\": {\n    \"left-pad\": \"^1.3.0\",\n    \"z\": \"1\"\n  }\n}\n", Files.readString(dir.resolve("package.json")));
    // In sub, with no package.json of its own, left-pad is not reported and the Run 'npm install'
    // fix is not offered.
    assertEquals(List.of("from 'gone/fp': Module is not installed [Install 'gone' and save to dependencies, " +
                         "Install 'gone' and save to devDependencies, Install 'gone']"),
                 describe(inspect(Files.createDirectories(dir.resolve("sub")), null)));
  }
}
