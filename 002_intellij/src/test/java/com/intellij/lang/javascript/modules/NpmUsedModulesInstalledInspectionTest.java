package com.intellij.lang.javascript.modules;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class NpmUsedModulesInstalledInspectionTest {
  private static final String APP = "const pad = require('left-pad');\nimport gone from 'gone';\nrequire('./local'); require('fs');\n";

  private static List<String> inspect(Path dir) {
    PsiFile file = PsiManager.getInstance(new Project(dir.toString()))
      .findFile(LocalFileSystem.getInstance().findFileByIoFile(dir.resolve("app.js").toFile()));
    return new NpmUsedModulesInstalledInspection().inspect(file).stream().map(NpmUsedModulesInstalledInspectionTest::describe)
      .collect(Collectors.toList());
  }

  private static String describe(ProblemDescriptor problem) {
    return problem.getPsiElement().getText() + ": " + problem.getDescriptionTemplate() + " " +
           Arrays.stream(problem.getFixes()).map(LocalQuickFix::getName).collect(Collectors.toList());
  }

  private static Path project(Path dir, String packageJson) throws IOException {
    if (packageJson != null) Files.writeString(dir.resolve("package.json"), packageJson);
    Files.createDirectories(dir.resolve("node_modules/left-pad"));
    Files.writeString(dir.resolve("node_modules/left-pad/package.json"), "{\"name\": \"left-pad\", \"version\": \"1.3.0\"}");
    Files.writeString(dir.resolve("node_modules/left-pad/index.js"), "module.exports = 1;");
    Files.writeString(dir.resolve("app.js"), APP);
    return dir;
  }

  @Test
  void notInstalledAndNotInDependenciesReportedWithTheirFixes(@TempDir Path dir) throws IOException {
    assertEquals(List.of("'left-pad': Module is not listed in package.json dependencies " +
                         "[Add 'left-pad' to dependencies in package.json, Add 'left-pad' to devDependencies in package.json]",
                         "from 'gone': Module is not installed [Install 'gone' and save to dependencies, " +
                         "Install 'gone' and save to devDependencies, Install 'gone', Run 'npm install']"),
                 inspect(project(dir, "{\"name\": \"app\"}")));
  }

  @Test
  void recordFixWritesInstalledVersionIntoItsSection(@TempDir Path dir) throws IOException {
    project(dir, "{\"name\": \"app\", \"devDependencies\": {\"z\": \"1\"}}");
    PsiFile file = PsiManager.getInstance(new Project(dir.toString()))
      .findFile(LocalFileSystem.getInstance().findFileByIoFile(dir.resolve("app.js").toFile()));
    ProblemDescriptor problem = new NpmUsedModulesInstalledInspection().inspect(file).get(0);
    problem.getFixes()[1].applyFix(file.getProject(), problem);
    assertEquals("{\n  \"name\": \"app\",\n  \"devDependencies\": {\n    \"left-pad\": \"^1.3.0\",\n    \"z\": \"1\"\n  }\n}\n",
                 Files.readString(dir.resolve("package.json")));
    assertEquals(1, inspect(dir).size());
  }

  @Test
  void withoutPackageJsonOnlyMissingModulesReported(@TempDir Path dir) throws IOException {
    List<String> problems = inspect(project(dir, null));
    assertEquals(1, problems.size());
    assertTrue(problems.get(0).endsWith("[Install 'gone' and save to dependencies, Install 'gone' and save to devDependencies, Install 'gone']"));
  }
}
