/*
 * The constructor parses the text once into lists and compiled regexes, and accept then answers
 * from them without reading the file again. Text that doesn't parse to a JSON object is treated as
 * an empty object. A path listed in "files" is accepted even when it is excluded or isn't
 * TypeScript.
 */
package com.intellij.lang.typescript.tsconfig;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.intellij.lang.javascript.frameworks.modules.JSModulePathSubstitution;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * A tsconfig.json read as tsc reads it: "files" are always compiled; otherwise the TypeScript
 * files matching "include" (default: everything) and not "exclude" (default: node_modules,
 * bower_components, jspm_packages and the outDir). Patterns are relative to the config's folder;
 * a pattern naming a folder stands for everything in it.
 */
public class TypeScriptConfigImpl implements TypeScriptConfig {
  private final VirtualFile myConfigFile;
  /**
   * Requires the config file to have a parent folder.
   */
  private final String myDirectory;
  private final List<String> myFiles = new ArrayList<>();
  private final List<Pattern> myInclude = new ArrayList<>();
  private final List<Pattern> myExclude = new ArrayList<>();
  private final boolean myCompileOnSave;
  private final boolean myAllowJs;
  private final String myBaseUrl;
  private final List<JSModulePathSubstitution> myPaths = new ArrayList<>();

  public TypeScriptConfigImpl(VirtualFile configFile, String text) {
    myConfigFile = configFile;
    myDirectory = configFile.getParent().getPath();
    JsonObject root;
    try {
      JsonReader reader = new JsonReader(new StringReader(text));
      // Lenient mode lets comments and other non-strict JSON through.
      reader.setLenient(true);
      JsonElement element = JsonParser.parseReader(reader);
      root = element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }
    catch (RuntimeException e) {
      // A parse error leaves an empty root, so defaults apply instead of the constructor failing.
      root = new JsonObject();
    }
    JsonObject options = root.has("compilerOptions") && root.get("compilerOptions").isJsonObject()
                         ? root.getAsJsonObject("compilerOptions") : new JsonObject();
    myCompileOnSave = root.has("compileOnSave") && root.get("compileOnSave").getAsBoolean();
    myAllowJs = options.has("allowJs") && options.get("allowJs").getAsBoolean();
    myBaseUrl = options.has("baseUrl") ? options.get("baseUrl").getAsString() : null;
    JsonObject paths = options.has("paths") && options.get("paths").isJsonObject() ? options.getAsJsonObject("paths") : new JsonObject();
    // Patterns keep the JSON object's order, and non-string values are dropped by strings.
    for (String pattern : paths.keySet()) myPaths.add(new JSModulePathSubstitution(pattern, strings(paths, pattern)));
    for (String file : strings(root, "files")) myFiles.add(normalize(file));
    List<String> include = strings(root, "include");
    // "include" defaults to everything only when neither "include" nor "files" is given. With
    // "files" alone, only those files are accepted.
    if (!root.has("include") && !root.has("files")) include.add("**/*");
    List<String> exclude = strings(root, "exclude");
    // Any explicit "exclude", even an empty one, replaces every default, including the outDir.
    if (!root.has("exclude")) {
      exclude.add("node_modules");
      exclude.add("bower_components");
      exclude.add("jspm_packages");
      if (options.has("outDir")) exclude.add(options.get("outDir").getAsString());
    }
    for (String pattern : include) myInclude.add(toRegex(pattern));
    for (String pattern : exclude) myExclude.add(toRegex(pattern));
  }

  public static TypeScriptConfig getConfig(PsiFile file) {
    return file.getVirtualFile() == null ? null : new TypeScriptConfigImpl(file.getVirtualFile(), file.getText());
  }

  /**
   * Returns an empty list for a missing or non-array value. Non-primitive items, nulls included,
   * are skipped. The list is new, so callers may add to it.
   */
  private static List<String> strings(JsonObject root, String name) {
    List<String> result = new ArrayList<>();
    JsonElement element = root.get(name);
    if (element != null && element.isJsonArray()) {
      for (JsonElement item : (JsonArray)element) {
        if (item.isJsonPrimitive()) result.add(item.getAsString());
      }
    }
    return result;
  }

  private static String normalize(String path) {
    // For example, ".\src\a.ts" becomes "src/a.ts".
    String result = path.replace('\\', '/');
    while (result.startsWith("./")) result = result.substring(2);
    return result;
  }

  static Pattern toRegex(String pattern) {
    String glob = normalize(pattern);
    if (glob.endsWith("/")) glob = glob.substring(0, glob.length() - 1);
    String last = glob.substring(glob.lastIndexOf('/') + 1);
    if (!last.contains("*") && !last.contains("?") && !last.contains(".")) glob += "/**/*";
    StringBuilder regex = new StringBuilder();
    for (int i = 0; i < glob.length(); i++) {
      char c = glob.charAt(i);
      if (glob.startsWith("**/", i)) {
        regex.append("(.*/)?");
        i += 2;
      }
      else if (c == '*') regex.append("[^/]*");
      else if (c == '?') regex.append("[^/]");
      else regex.append(Pattern.quote(String.valueOf(c)));
    }
    return Pattern.compile(regex.toString());
  }

  @Override
  public VirtualFile getConfigFile() {
    return myConfigFile;
  }

  @Override
  public boolean accept(VirtualFile file) {
    String path = file.getPath();
    // Files outside the config's folder are never accepted, even when listed in "files".
    if (!path.startsWith(myDirectory + "/")) return false;
    String relative = path.substring(myDirectory.length() + 1);
    if (myFiles.contains(relative)) return true;
    String name = file.getName();
    // "a.d.ts" counts as TypeScript, while ".js" and ".jsx" count only with allowJs, since &&
    // binds tighter than ||.
    boolean typeScript = name.endsWith(".ts") || name.endsWith(".tsx") || myAllowJs && (name.endsWith(".js") || name.endsWith(".jsx"));
    return typeScript && matches(myInclude, relative) && !matches(myExclude, relative);
  }

  private static boolean matches(List<Pattern> patterns, String path) {
    return patterns.stream().anyMatch(pattern -> pattern.matcher(path).matches());
  }

  @Override
  public VirtualFile getBaseUrl() {
    // Resolved against the config's folder; null when that folder doesn't exist.
    return myBaseUrl == null ? null : myConfigFile.getParent().findFileByRelativePath(myBaseUrl);
  }

  @Override
  public List<JSModulePathSubstitution> getPaths() {
    // Returns the live list, not a copy.
    return myPaths;
  }

  @Override
  public boolean isCompileOnSave() {
    return myCompileOnSave;
  }

  @Override
  public String toString() {
    return myConfigFile.getPath();
  }
}
