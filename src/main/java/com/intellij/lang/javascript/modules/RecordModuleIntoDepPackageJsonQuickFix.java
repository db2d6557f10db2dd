/*
 * A quick fix that finds the package.json for the problem's file, reads its document, merges the
 * module into one dependency section and writes the whole document back. The section's existing
 * entries go into a sorted map together with the new entry. The version comes from the module's
 * own package.json, found by walking up node_modules folders. The section name is fixed by the
 * constructor, so a subclass only passes another name.
 */
package com.intellij.lang.javascript.modules;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

import org.jetbrains.annotations.NotNull;

/**
 * Records an installed module in the "dependencies" of the package.json nearest to the file, with
 * the installed version as a caret range ("^1.2.3"), keys sorted as npm writes them.
 */
public class RecordModuleIntoDepPackageJsonQuickFix implements LocalQuickFix {
  private final String myModuleName;
  private final Collection<VirtualFile> myPackageJsonFiles;
  private final String mySection;

  public RecordModuleIntoDepPackageJsonQuickFix(@NotNull String moduleName, @NotNull Collection<VirtualFile> packageJsonFiles) {
    this(moduleName, packageJsonFiles, "dependencies");
  }

  protected RecordModuleIntoDepPackageJsonQuickFix(String moduleName, Collection<VirtualFile> packageJsonFiles, String section) {
    myModuleName = moduleName;
    myPackageJsonFiles = packageJsonFiles;
    mySection = section;
  }

  @NotNull
  @Override
  public String getName() {
    return "Add '" + myModuleName + "' to " + mySection + " in package.json";
  }

  @NotNull
  @Override
  public String getFamilyName() {
    return "Add module to package.json";
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    // NodeModuleUtil.findPackageJson chooses among the candidate files given at construction; no
    // match, or a document that does not read as a JSON object, ends the fix with no change.
    VirtualFile packageJson = NodeModuleUtil.findPackageJson(descriptor.getPsiElement().getContainingFile(), myPackageJsonFiles);
    JsonObject root = packageJson == null ? null : PackageJsonDocumentDependencies.read(packageJson);
    if (root == null) return;
    Map<String, JsonElement> entries = new TreeMap<>();
    // A section that is not an object is dropped and replaced by a new one; an existing entry for
    // the module is overwritten below.
    if (root.has(mySection) && root.get(mySection).isJsonObject()) entries.putAll(root.getAsJsonObject(mySection).asMap());
    String version = installedVersion(packageJson.getParent());
    // No installed copy found gives "*"; an installed version 4.17.21 gives "^4.17.21".
    entries.put(myModuleName, new JsonPrimitive(version == null ? "*" : "^" + version));
    JsonObject section = new JsonObject();
    entries.forEach(section::add);
    root.add(mySection, section);
    Document document = FileDocumentManager.getInstance().getDocument(packageJson);
    // The whole file is reformatted with Gson's pretty printing. HTML escaping is off so that
    // ranges such as >=1.0 are written literally rather than escaped. A final newline is appended,
    // and the document is saved at once.
    document.setText(new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create().toJson(root) + "\n");
    FileDocumentManager.getInstance().saveDocument(document);
  }

  /** The version of the module installed where node finds it from the folder. */
  private String installedVersion(VirtualFile folder) {
    for (VirtualFile dir = folder; dir != null; dir = dir.getParent()) {
      // Scoped names work too: @types/node looks for node_modules/@types/node/package.json. The
      // walk goes up to the file system root, and the first package.json with a version key wins.
      VirtualFile modulePackageJson = dir.findFileByRelativePath("node_modules/" + myModuleName + "/package.json");
      JsonObject root = modulePackageJson == null ? null : PackageJsonDocumentDependencies.read(modulePackageJson);
      if (root != null && root.has("version")) return root.get("version").getAsString();
    }
    return null;
  }
}
