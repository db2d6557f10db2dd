/*
 * A single shared instance holds a thread-safe set of module names marked as installing. A static
 * reader parses a package.json document into a Gson object, which Dependencies then splits into
 * name-to-version maps, one per section. The reader is also used by the quick fixes that rewrite
 * package.json.
 */
package com.intellij.lang.javascript.modules;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The dependencies that package.json files declare, read from their documents (so edits not yet
 * saved count), and the modules that are being installed right now.
 */
public class PackageJsonDocumentDependencies {
  private static final PackageJsonDocumentDependencies INSTANCE = new PackageJsonDocumentDependencies();
  /**
   * A concurrent set, since marks may be added, removed and queried from different threads; a name
   * marked twice is stored once, and one unmark clears it.
   */
  private final Set<String> myBeingInstalled = ConcurrentHashMap.newKeySet();

  @NotNull
  public static PackageJsonDocumentDependencies getInstance() {
    return INSTANCE;
  }

  public boolean isBeingInstalled(@NotNull String moduleName) {
    return myBeingInstalled.contains(moduleName);
  }

  void setBeingInstalled(@NotNull String moduleName, boolean installing) {
    if (installing) myBeingInstalled.add(moduleName);
    else myBeingInstalled.remove(moduleName);
  }

  /** The file's dependencies, or null when its text is not a JSON object. */
  @Nullable
  public Dependencies getForFile(@NotNull Project project, @NotNull VirtualFile packageJson) {
    JsonObject root = read(packageJson);
    // The project is not consulted; the result depends only on the document's text.
    return root == null ? null : new Dependencies(root);
  }

  @Nullable
  static JsonObject read(@NotNull VirtualFile packageJson) {
    Document document = FileDocumentManager.getInstance().getDocument(packageJson);
    try {
      // No document gives null without parsing; malformed JSON makes the parser throw a
      // RuntimeException, which is caught below so callers only ever see null.
      JsonElement element = document == null ? null : JsonParser.parseString(document.getText());
      // Valid JSON whose root is not an object, such as [1, 2], also gives null.
      return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
    }
    catch (RuntimeException e) {
      return null;
    }
  }

  public static class Dependencies {
    private final JsonObject myRoot;

    Dependencies(@NotNull JsonObject root) {
      myRoot = root;
    }

    @NotNull
    public Map<String, String> getDependencies() {
      return section("dependencies");
    }

    @NotNull
    public Map<String, String> getDevDependencies() {
      return section("devDependencies");
    }

    @NotNull
    public Map<String, String> getOptionalDependencies() {
      return section("optionalDependencies");
    }

    private Map<String, String> section(String name) {
      Map<String, String> result = new LinkedHashMap<>();
      JsonElement section = myRoot.get(name);
      if (section != null && section.isJsonObject()) {
        for (Map.Entry<String, JsonElement> entry : section.getAsJsonObject().entrySet()) {
          // Keys keep the file's order (LinkedHashMap). Strings, numbers and booleans become their
          // text, so 1 becomes "1"; objects, arrays and JSON null become the empty string. A
          // missing or non-object section gives an empty map.
          result.put(entry.getKey(), entry.getValue().isJsonPrimitive() ? entry.getValue().getAsString() : "");
        }
      }
      return result;
    }
  }
}
