// Stand-in for the JavaScript plug-in's JSPathMappingsUtil: tsconfig "paths" patterns matched against paths.
package com.intellij.lang.javascript.frameworks.modules;

import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.List;

public class JSPathMappingsUtil {
  public static VirtualFile getPathRelativeBaseUrl(VirtualFile baseUrl, String path) {
    return baseUrl.findFileByRelativePath(path.replaceFirst("^\\./", ""));
  }

  public static JSModulePattern createPatternForString(String pattern) {
    return new JSModulePattern(pattern);
  }

  /** Of the patterns that match the path, the one with the longest prefix, and the text its `*` stands for. */
  public static Pair<JSModulePattern, String> findMaxElementByPaths(String path, List<JSModulePattern> patterns) {
    Pair<JSModulePattern, String> best = null;
    for (JSModulePattern pattern : patterns) {
      boolean matches = pattern.mySuffix == null ? path.equals(pattern.myPrefix)
                        : path.startsWith(pattern.myPrefix) && path.endsWith(pattern.mySuffix) &&
                          path.length() >= pattern.myPrefix.length() + pattern.mySuffix.length();
      if (matches && (best == null || pattern.myPrefix.length() > best.first.myPrefix.length())) {
        best = Pair.create(pattern, pattern.mySuffix == null ? "" : path.substring(pattern.myPrefix.length(), path.length() - pattern.mySuffix.length()));
      }
    }
    return best;
  }
}
