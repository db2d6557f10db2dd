/*
 * Helpers that tie files to the compiler service. They turn a file's canonical path into the
 * '/'-separated form the service uses, which also serves as a config's id. They also recognize
 * tsconfig files and mark the files a compile answer lists as generated.
 */
package com.intellij.lang.typescript.compiler;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.intellij.json.JsonFileType;
import com.intellij.lang.javascript.service.JSLanguageService;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfig;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

public class TypeScriptCompilerConfigUtil {
  public static final String CONFIG_FILE_NAME = "tsconfig.json";

  public static String normalizeNameAndPath(VirtualFile file) {
    // Uses the canonical path, so a file reached through a symlink gets the same id as its target.
    return TypeScriptCompilerService.normalizeNameAndPath(file.getCanonicalPath());
  }

  public static String getConfigIdByConfig(TypeScriptConfig config) {
    return normalizeNameAndPath(config.getConfigFile());
  }

  public static boolean isConfig(VirtualFile file, FileType fileType) {
    // Both tests must pass, and the name match is exact and case-sensitive, so
    // "tsconfig.base.json" is not a config.
    return fileType == JsonFileType.INSTANCE && CONFIG_FILE_NAME.equals(file.getName());
  }

  /** The files the service wrote are marked as generated, so they are not compiled or annotated again. */
  public static void processEmitFilesAfterCompiling(Project project, JsonObject body, String field) {
    JsonElement files = body.get(field);
    // If the field is missing or isn't an array, no file is touched.
    if (files == null || !files.isJsonArray()) return;
    for (JsonElement path : files.getAsJsonArray()) {
      // Refreshing first lets the file system see files the service has just written. A path that
      // is still not found is skipped.
      VirtualFile file = LocalFileSystem.getInstance().refreshAndFindFileByPath(path.getAsString());
      if (file != null) file.putUserData(JSLanguageService.GENERATED_FILE_MARKER, Boolean.TRUE);
    }
  }
}
