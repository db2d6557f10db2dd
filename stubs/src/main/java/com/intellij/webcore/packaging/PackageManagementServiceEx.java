// Stand-in for the host's PackageManagementServiceEx: updates, latest versions and installs into a given folder.
package com.intellij.webcore.packaging;

import com.intellij.util.CatchingConsumer;

import java.io.File;

public abstract class PackageManagementServiceEx extends PackageManagementService {
  public abstract void updatePackage(InstalledPackage installedPackage, String version, Listener listener);

  public abstract boolean shouldFetchLatestVersionsForOnlyInstalledPackages();

  public abstract void fetchLatestVersion(InstalledPackage pkg, CatchingConsumer<String, Exception> consumer);

  public abstract void installPackage(RepoPackage repoPackage, String version, String extraOptions, Listener listener,
                                      File workingDir);
}
