/*
 * Compares npm version strings by semantic parsing first, with plain text order as the fallback.
 */
package com.intellij.javascript.nodejs;

import com.intellij.util.text.SemVer;

import org.jetbrains.annotations.NotNull;

/**
 * Orders npm package versions.
 */
public final class NodePackageVersionUtil {
  private NodePackageVersionUtil() {
  }

  /**
   * Semantic versions compare by precedence (1.10.0 after 1.9.0, 1.0.0-beta before 1.0.0); a
   * version that is not semantic comes before one that is, and two such compare as text.
   */
  public static int comparePackageVersions(@NotNull String version1, @NotNull String version2) {
    SemVer semVer1 = SemVer.parseFromText(version1);
    SemVer semVer2 = SemVer.parseFromText(version2);
    if (semVer1 != null && semVer2 != null) {
      return semVer1.compareTo(semVer2);
    }
    if (semVer1 != null || semVer2 != null) {
      // Example: "1.0.0" against "latest" gives 1, so the semantic version sorts after.
      return semVer1 != null ? 1 : -1;
    }
    // Plain string order, so "abc" comes before "abd".
    return version1.compareTo(version2);
  }
}
