// Stand-in for the host IDE's local-to-remote path mappings: the longest matching root wins.
package com.intellij.util;

import com.intellij.openapi.util.io.FileUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class PathMappingSettings {
  private final List<PathMapping> myPathMappings = new ArrayList<>();

  public PathMappingSettings() {
  }

  public PathMappingSettings(List<PathMapping> mappings) {
    myPathMappings.addAll(mappings);
  }

  public List<PathMapping> getPathMappings() {
    return myPathMappings;
  }

  public void add(PathMapping mapping) {
    myPathMappings.add(mapping);
  }

  /** A path under no local root is given back as it is. */
  public String convertToRemote(String localPath) {
    return convert(localPath, true);
  }

  /** A path under no remote root is given back as it is. */
  public String convertToLocal(String remotePath) {
    return convert(remotePath, false);
  }

  private String convert(String path, boolean toRemote) {
    String p = FileUtil.toSystemIndependentName(path);
    String from = null;
    String to = null;
    for (PathMapping mapping : myPathMappings) {
      String root = toRemote ? mapping.getLocalRoot() : mapping.getRemoteRoot();
      if (isUnder(p, root) && (from == null || root.length() > from.length())) {
        from = root;
        to = toRemote ? mapping.getRemoteRoot() : mapping.getLocalRoot();
      }
    }
    return from == null ? path : trimSlash(to) + p.substring(trimSlash(from).length());
  }

  private static boolean isUnder(String path, String root) {
    if (root == null || root.isEmpty()) return false;
    String r = trimSlash(root);
    return path.equals(r) || path.startsWith(r + "/");
  }

  private static String trimSlash(String root) {
    root = FileUtil.toSystemIndependentName(root);
    return root.length() > 1 && root.endsWith("/") ? root.substring(0, root.length() - 1) : root;
  }

  public static class PathMapping {
    private String myLocalRoot;
    private String myRemoteRoot;

    public PathMapping(String localRoot, String remoteRoot) {
      myLocalRoot = localRoot == null ? null : FileUtil.toSystemIndependentName(localRoot);
      myRemoteRoot = remoteRoot;
    }

    public String getLocalRoot() {
      return myLocalRoot;
    }

    public String getRemoteRoot() {
      return myRemoteRoot;
    }

    public void setLocalRoot(String localRoot) {
      myLocalRoot = localRoot == null ? null : FileUtil.toSystemIndependentName(localRoot);
    }

    public void setRemoteRoot(String remoteRoot) {
      myRemoteRoot = remoteRoot;
    }

    @Override
    public boolean equals(Object o) {
      return o instanceof PathMapping && Objects.equals(myLocalRoot, ((PathMapping)o).myLocalRoot) &&
             Objects.equals(myRemoteRoot, ((PathMapping)o).myRemoteRoot);
    }

    @Override
    public int hashCode() {
      return Objects.hash(myLocalRoot, myRemoteRoot);
    }

    @Override
    public String toString() {
      return myLocalRoot + " -> " + myRemoteRoot;
    }
  }
}
