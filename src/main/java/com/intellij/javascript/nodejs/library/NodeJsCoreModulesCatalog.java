/*
 * Keeps two fixed lists of Node.js core module names and one shared instance that merges both into
 * a hash set when it is built. getPublicCoreModules hands out the public list alone, while
 * isIncludedCoreModule checks a name against either list with one set lookup. Neither list changes
 * after class loading, so the set is built once and only read afterwards.
 */
package com.intellij.javascript.nodejs.library;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Names of the Node.js core modules: the public ones that programs require, and the internal
 * ones (leading underscore) whose sources belong to the core library too.
 */
public final class NodeJsCoreModulesCatalog {
  /**
   * getPublicCoreModules returns this list itself; Arrays.asList makes it fixed-size, so adding to
   * it or removing from it throws.
   */
  private static final List<String> PUBLIC_CORE_MODULES = Arrays.asList(
    "assert", "buffer", "child_process", "cluster", "console", "constants", "crypto", "dgram", "dns", "domain",
    "events", "fs", "http", "https", "module", "net", "os", "path", "punycode", "querystring", "readline", "repl",
    "stream", "string_decoder", "timers", "tls", "tty", "url", "util", "v8", "vm", "zlib");

  private static final List<String> INCLUDED_INTERNAL_MODULES = Arrays.asList(
    "_http_agent", "_http_client", "_http_common", "_http_incoming", "_http_outgoing", "_http_server",
    "_stream_duplex", "_stream_passthrough", "_stream_readable", "_stream_transform", "_stream_writable",
    "_tls_common", "_tls_wrap");

  public static final NodeJsCoreModulesCatalog INSTANCE = new NodeJsCoreModulesCatalog();

  private final Set<String> myIncluded = new HashSet<>();

  private NodeJsCoreModulesCatalog() {
    myIncluded.addAll(PUBLIC_CORE_MODULES);
    myIncluded.addAll(INCLUDED_INTERNAL_MODULES);
  }

  @NotNull
  public List<String> getPublicCoreModules() {
    return PUBLIC_CORE_MODULES;
  }

  public boolean isIncludedCoreModule(@NotNull String moduleName) {
    return myIncluded.contains(moduleName);
  }
}
