/*
 * A request command named ideGetErr that asks the service for the errors of one file. Its
 * serialized arguments are a files array holding just that path. Both cache checks return false,
 * so results are never saved or served from the cache and every call reaches the service, even
 * though the path is still reported as the cache key.
 */
package com.intellij.lang.typescript.compiler.languageService.protocol.commands;

import com.intellij.lang.javascript.service.JSLanguageServiceAnnotationResult;
import com.intellij.lang.javascript.service.JSLanguageServiceCacheableCommand;
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject;
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceSimpleCommand;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TypeScriptGetErrCommand
  implements JSLanguageServiceCacheableCommand<List<JSLanguageServiceAnnotationResult>>, JSLanguageServiceSimpleCommand {
  public static final String COMMAND = "ideGetErr";

  private final String myPath;
  private final long myTimestamp;

  public TypeScriptGetErrCommand(String path, long timestamp) {
    myPath = path;
    myTimestamp = timestamp;
  }

  @Override
  public String getCommand() {
    return COMMAND;
  }

  @Override
  public String getType() {
    return "request";
  }

  @Override
  public boolean shouldSaveValueToCache() {
    return false;
  }

  @Nullable
  @Override
  public String getCacheKey() {
    return myPath;
  }

  @Override
  public boolean shouldGetValueFromCache(Map<String, Long> filePathToLastProcessingTimeStamp) {
    return false;
  }

  @NotNull
  @Override
  public JSLanguageServiceObject toSerializableObject() {
    TypeScriptFilesObject arguments = new TypeScriptFilesObject();
    // One-element array, so a single command never asks for more than one file.
    arguments.files = new String[] {myPath};
    return arguments;
  }
}
