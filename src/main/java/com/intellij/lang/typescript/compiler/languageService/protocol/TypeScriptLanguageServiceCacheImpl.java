/*
 * Filters what goes to the service and caches answers by key. An update command becomes only the
 * contents newer than what was last sent, and any such change empties the result cache, so answers
 * from older text are not reused. Every method locks the instance because both maps are shared
 * between callers.
 */
package com.intellij.lang.typescript.compiler.languageService.protocol;

import com.intellij.lang.javascript.service.JSLanguageServiceCacheData;
import com.intellij.lang.javascript.service.JSLanguageServiceCacheableCommand;
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceAnswer;
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceCommand;
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject;
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceSimpleCommand;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptLanguageServiceUpdateFilesCommand;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptUpdateFilesContent;
import com.intellij.openapi.project.Project;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Remembers the timestamp of each file's content sent to the service, so an update sends only
 * newer contents, and keeps results of cacheable commands by key until any content changes.
 */
public class TypeScriptLanguageServiceCacheImpl implements JSLanguageServiceCacheData {
  /**
   * Maps each path to the timestamp of the content last sent. clear keeps it, so unchanged files
   * are not resent.
   */
  private final Map<String, Long> mySentTimestamps = new HashMap<>();
  /**
   * Maps a cache key to its result. A stored null reads the same as a miss.
   */
  private final Map<String, Object> myResults = new HashMap<>();

  public TypeScriptLanguageServiceCacheImpl(Project project) {
  }

  @Override
  @SuppressWarnings("unchecked")
  public synchronized <T> T getValueFromCache(JSLanguageServiceCacheableCommand<T> command) {
    // The command itself decides, from the sent timestamps, whether its cached result may be used.
    return command.shouldGetValueFromCache(mySentTimestamps) ? (T)myResults.get(command.getCacheKey()) : null;
  }

  @Override
  public synchronized JSLanguageServiceObject updateCacheAndGetServiceObject(JSLanguageServiceCommand command) {
    if (command instanceof JSLanguageServiceSimpleCommand) {
      // Simple commands need no bookkeeping and go out with their own arguments.
      return ((JSLanguageServiceSimpleCommand)command).toSerializableObject();
    }
    if (!(command instanceof TypeScriptLanguageServiceUpdateFilesCommand)) return null;
    TypeScriptLanguageServiceUpdateFilesCommand update = (TypeScriptLanguageServiceUpdateFilesCommand)command;
    Map<String, String> changed = new LinkedHashMap<>();
    update.timestamps.forEach((path, stamp) -> {
      Long sent = mySentTimestamps.get(path);
      // Example: if "/a.ts" was sent at 5, an update with {"/a.ts": 5, "/b.ts": 3} sends only
      // "/b.ts" and records 3; the equal stamp is skipped. Every timestamp key needs a document in
      // contents.
      if (sent == null || sent < stamp) {
        changed.put(path, update.contents.get(path).getText());
        mySentTimestamps.put(path, stamp);
      }
    });
    // Returns null when nothing is newer, and cached results are kept.
    if (changed.isEmpty()) return null;
    myResults.clear();
    return new TypeScriptUpdateFilesContent(changed);
  }

  @Override
  public synchronized <T> void putCacheValue(JSLanguageServiceCacheableCommand<T> command, JSLanguageServiceAnswer answer, T result) {
    // Commands that opt out or have no key are not stored. The answer itself is not used.
    if (command.shouldSaveValueToCache() && command.getCacheKey() != null) myResults.put(command.getCacheKey(), result);
  }

  @Override
  public synchronized void clear() {
    myResults.clear();
  }

  @Override
  public synchronized void dispose() {
    clear();
    // Forgetting the timestamps makes the next update resend every file.
    mySentTimestamps.clear();
  }
}
