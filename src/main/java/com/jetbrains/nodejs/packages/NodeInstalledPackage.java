/*
 * Extends the platform's installed package, with its name and version, by the package's folder on
 * disk and a flag telling whether it came from the global listing.
 */
package com.jetbrains.nodejs.packages;

import com.intellij.webcore.packaging.InstalledPackage;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/**
 * An npm package installed in a project's node_modules or in the global one.
 */
public class NodeInstalledPackage extends InstalledPackage {
  private final File mySourceRootDir;
  /**
   * True for packages from the global npm listing and false for those from a project folder.
   */
  private final boolean myGlobal;

  public NodeInstalledPackage(@NotNull String name, @NotNull String version, @NotNull File sourceRootDir, boolean global) {
    super(name, version);
    mySourceRootDir = sourceRootDir;
    myGlobal = global;
  }

  /**
   * The package's own folder, e.g. node_modules/name.
   */
  @NotNull
  public File getSourceRootDir() {
    return mySourceRootDir;
  }

  public boolean isGlobal() {
    return myGlobal;
  }
}
