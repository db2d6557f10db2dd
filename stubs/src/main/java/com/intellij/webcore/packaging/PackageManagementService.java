// Stand-in for the host's PackageManagementService: what a packages panel asks of a package manager.
package com.intellij.webcore.packaging;

import com.intellij.util.CatchingConsumer;

import java.io.IOException;
import java.util.Collection;
import java.util.List;

public abstract class PackageManagementService {
  public abstract List<RepoPackage> getAllPackages() throws IOException;

  public abstract List<RepoPackage> reloadAllPackages() throws IOException;

  public abstract Collection<InstalledPackage> getInstalledPackages() throws IOException;

  public abstract void installPackage(RepoPackage repoPackage, String version, boolean forceUpgrade, String extraOptions,
                                      Listener listener, boolean installToUser);

  public abstract void uninstallPackages(List<InstalledPackage> installedPackages, Listener listener);

  public abstract void fetchPackageVersions(String packageName, CatchingConsumer<List<String>, Exception> consumer);

  public abstract void fetchPackageDetails(String packageName, CatchingConsumer<String, Exception> consumer);

  public abstract int compareVersions(String version1, String version2);

  public interface Listener {
    void operationStarted(String packageName);

    /** A null error description means success. */
    void operationFinished(String packageName, ErrorDescription errorDescription);
  }

  /**
   * Holds only a message in this stub, while IntelliJ's ErrorDescription also carries the command,
   * its output and a suggested solution.
   */
  public static class ErrorDescription {
    private final String myMessage;

    public ErrorDescription(String message) {
      myMessage = message;
    }

    /** Null for a null message. */
    public static ErrorDescription fromMessage(String message) {
      return message == null ? null : new ErrorDescription(message);
    }

    public String getMessage() {
      return myMessage;
    }
  }
}
