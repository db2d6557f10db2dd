// Stand-in for the host's SemVer: a semantic version, parsed and compared by java-semver.
package com.intellij.util.text;

import com.github.zafarkhaja.semver.Version;

public final class SemVer implements Comparable<SemVer> {
  private final String myRawVersion;
  private final Version myVersion;

  private SemVer(String rawVersion, Version version) {
    myRawVersion = rawVersion;
    myVersion = version;
  }

  /** Null unless the text is a version such as 1.2.3 or 1.2.3-beta.1. */
  public static SemVer parseFromText(String text) {
    if (text == null) {
      return null;
    }
    return Version.tryParse(text.trim(), true).map(v -> new SemVer(text, v)).orElse(null);
  }

  public String getRawVersion() {
    return myRawVersion;
  }

  public int getMajor() {
    return (int)myVersion.majorVersion();
  }

  public int getMinor() {
    return (int)myVersion.minorVersion();
  }

  public int getPatch() {
    return (int)myVersion.patchVersion();
  }

  @Override
  public int compareTo(SemVer other) {
    return myVersion.compareToIgnoreBuildMetadata(other.myVersion);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof SemVer && compareTo((SemVer)o) == 0;
  }

  @Override
  public int hashCode() {
    return myVersion.toString().hashCode();
  }

  @Override
  public String toString() {
    return myRawVersion;
  }
}
