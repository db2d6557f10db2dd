/*
 * Adapts the IDE's generic package-management service to npm for one project and one Node
 * interpreter path. Repository and installed-package listings come from shared provider
 * singletons. Version, detail and latest-version lookups go to a package-info manager built from
 * the same node settings. Installs and updates run as PackageInstaller progress tasks. Uninstalls
 * run npm directly on a pooled thread, and their listener callbacks and the local file-system
 * refresh are posted back to the event dispatch thread with any modality.
 */
package com.jetbrains.nodejs.packages;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.CapturingProcessHandler;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.internal.statistic.UsageTrigger;
import com.intellij.javascript.nodejs.NodeCommandLineUtil;
import com.intellij.javascript.nodejs.NodePackageVersionUtil;
import com.intellij.javascript.nodejs.NodeSettings;
import com.intellij.lang.javascript.modules.PackageInstaller;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.CatchingConsumer;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.webcore.packaging.InstalledPackage;
import com.intellij.webcore.packaging.PackageManagementService;
import com.intellij.webcore.packaging.PackageManagementServiceEx;
import com.intellij.webcore.packaging.RepoPackage;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NodePackageManagementService extends PackageManagementServiceEx {
  private static final Logger LOG = Logger.getInstance(NodePackageManagementService.class);

  @NotNull
  private final Project myProject;
  @NotNull
  private NodeSettings myNodeSettings;
  @NotNull
  private final NodePackageInfoManager myManager;

  public NodePackageManagementService(@NotNull Project project, @NotNull String interpreterPath) {
    super();
    myProject = project;
    myNodeSettings = new NodeSettings(interpreterPath);
    // The manager receives the very settings object held here, so lookups and installs agree on
    // the interpreter.
    myManager = new NodePackageInfoManager(myNodeSettings);
  }

  @Override
  public int compareVersions(@NotNull String version1, @NotNull String version2) {
    return NodePackageVersionUtil.comparePackageVersions(version1, version2);
  }

  @Override
  public List<RepoPackage> getAllPackages() throws IOException {
    final List<String> names = NodePackageListProvider.getInstance().listAllRemotePackageNames();
    // The remote listing supplies only names, so each RepoPackage gets null for its two other
    // constructor arguments.
    return ContainerUtil.map(names, name -> new RepoPackage(name, null, null));
  }

  @Override
  public List<RepoPackage> reloadAllPackages() throws IOException {
    // There is no local cache to drop; a reload simply lists the remote names again.
    return getAllPackages();
  }

  @Override
  public Collection<InstalledPackage> getInstalledPackages() throws IOException {
    // A disposed project yields an empty list instead of touching its base directory.
    if (myProject.isDisposed()) {
      return Collections.emptyList();
    }
    final NodeInstalledPackagesProvider provider = NodeInstalledPackagesProvider.getInstance();

    final VirtualFile dir = myProject.getBaseDir();
    // Stays null when the base directory is missing, invalid or not a directory, and the provider
    // is then called with null.
    File ioDir = null;
    if (dir != null && dir.isValid() && dir.isDirectory()) {
      ioDir = new File(dir.getPath());
    }

    Collection<NodeInstalledPackage> nodePackages = provider.listInstalledPackages(ioDir, myNodeSettings);
    NodeInstalledPackage[] array = nodePackages.toArray(new NodeInstalledPackage[nodePackages.size()]);
    // sorting ensures that global packages will be after local ones
    Arrays.sort(array, (o1, o2) -> {
      // Global sorts after local whatever the names. For example, a global "a" against a local "z"
      // returns 1, so "z" comes first. Two local packages "b" and "a" fall through to
      // case-sensitive String.compareTo.
      if (o1.isGlobal() != o2.isGlobal()) {
        return o1.isGlobal() ? 1 : -1;
      }
      return o1.getName().compareTo(o2.getName());
    });
    // Arrays.asList gives a fixed-size list backed by the sorted array.
    return Arrays.asList(array);
  }

  @Override
  public void installPackage(RepoPackage repoPackage,
                             @Nullable String version,
                             boolean forceUpgrade,
                             @Nullable String extraOptions,
                             Listener listener,
                             boolean installToUser) {
    final VirtualFile baseDir = myProject.getBaseDir();
    // Without a base directory the install does nothing and the listener hears nothing.
    if (baseDir == null) {
      return;
    }
    UsageTrigger.trigger("Npm.Packages.Install.Package");
    // The project's base directory becomes the npm working directory for the install.
    ProgressManager.getInstance().run(new PackageInstaller(myProject, myNodeSettings, repoPackage.getName(), version, new File(baseDir.getPath()),
                                                           listener, extraOptions));
  }

  /**
   * Same as the overload above, except that the caller chooses the working directory, so no
   * base-directory check is needed.
   */
  @Override
  public void installPackage(RepoPackage repoPackage,
                             @Nullable String version,
                             @Nullable String extraOptions,
                             Listener listener,
                             @NotNull File workingDir) {
    UsageTrigger.trigger("Npm.Packages.Install.Package");
    ProgressManager.getInstance().run(new PackageInstaller(myProject, myNodeSettings, repoPackage.getName(), version, workingDir,
                                                           listener, extraOptions));
  }

  private static void scheduleFileSystemRefresh() {
    // Must run on the event dispatch thread; callers reach it only through invokeLater.
    // refresh(true) is asynchronous.
    ApplicationManager.getApplication().assertIsDispatchThread();
    LocalFileSystem.getInstance().refresh(true);
  }

  @Override
  public void uninstallPackages(final List<InstalledPackage> installedPackages, final Listener listener) {
    final VirtualFile baseDir = myProject.getBaseDir();
    if (baseDir == null) {
      return;
    }
    // One pooled thread removes the packages one after another, so npm runs never overlap. Entries
    // that are not NodeInstalledPackage are skipped without any listener callback.
    ApplicationManager.getApplication().executeOnPooledThread(() -> {
      for (InstalledPackage installedPackage : installedPackages) {
        NodeInstalledPackage nodeInstalledPackage = ObjectUtils.tryCast(installedPackage, NodeInstalledPackage.class);
        if (nodeInstalledPackage != null) {
          uninstallPackage(nodeInstalledPackage, listener);
        }
      }
    });
  }

  private void uninstallPackage(@NotNull final NodeInstalledPackage installedPackage,
                                @NotNull final Listener listener) {
    // The parent of the package's source root. For example, /p/node_modules/foo gives
    // /p/node_modules.
    final File workingDir = installedPackage.getSourceRootDir().getParentFile();
    if (workingDir == null) {
      final String message = "Cannot determine working directory for " + installedPackage.getSourceRootDir().getAbsolutePath();
      LOG.warn(message);
      // On this early failure only operationFinished is sent, with no preceding operationStarted.
      ApplicationManager.getApplication().invokeLater(() -> listener.operationFinished(installedPackage.getName(),
                                                                                       ErrorDescription.fromMessage(message)),
                                                      ModalityState.any());
      return;
    }
    List<String> arguments = ContainerUtil.newArrayList();
    // Arguments become [-g, uninstall, name] for a global package and [uninstall, name] otherwise.
    if (installedPackage.isGlobal()) {
      arguments.add("-g");
    }
    arguments.add("uninstall");
    arguments.add(installedPackage.getName());
    final String npmExePath = myNodeSettings.getGuessedNpmExePath();
    if (npmExePath == null) {
      final String message = "Cannot determine location of npm by node interpreter: " + myNodeSettings.getInterpreterPath();
      LOG.warn(message);
      ApplicationManager.getApplication().invokeLater(() -> listener.operationFinished(installedPackage.getName(),
                                                                                       ErrorDescription.fromMessage(message)),
                                                      ModalityState.any());
      return;
    }
    GeneralCommandLine commandLine = NodeCommandLineUtil.createNpmCommandLine(
      workingDir,
      new File(myNodeSettings.getInterpreterPath()),
      new File(npmExePath),
      arguments
    );
    // A Ref is used because the finally lambda needs an effectively final holder for a value set
    // in either the try or the catch.
    final Ref<String> errorMessageRef = Ref.create();
    try {
      // Both notifications are queued from this same thread through invokeLater, so started is
      // queued ahead of finished.
      ApplicationManager.getApplication().invokeLater(() -> {
        listener.operationStarted(installedPackage.getName());
      }, ModalityState.any());
      // Blocks this pooled thread until npm exits, capturing stdout, stderr and the exit code.
      ProcessOutput output = new CapturingProcessHandler(commandLine).runProcess();
      // Only a non-zero exit code counts as failure; npm also warns on stderr when it succeeds.
      if (output.getExitCode() != 0) {
        errorMessageRef.set(NodeCommandLineUtil.formatErrorMessage(commandLine, output));
      }
    }
    catch (ExecutionException e) {
      errorMessageRef.set(e.getMessage());
    }
    finally {
      // Runs on success, failure or exception. The Ref stays null only when npm exited with 0.
      // The refresh follows the report.
      ApplicationManager.getApplication().invokeLater(() -> {
        listener.operationFinished(installedPackage.getName(), ErrorDescription.fromMessage(errorMessageRef.get()));
        scheduleFileSystemRefresh();
      }, ModalityState.any());
    }
  }

  @Override
  public void fetchPackageVersions(final String packageName, final CatchingConsumer<List<String>, Exception> consumer) {
    // A null package info produces no callback, so the consumer receives neither versions nor an
    // exception.
    myManager.fetchPackageInfo(new NodePackageInfoManager.PackageInfoConsumer(packageName) {
      @Override
      public void onPackageInfo(@Nullable NodePackageInfo packageInfo) {
        if (packageInfo != null) {
          consumer.consume(packageInfo.getVersions());
        }
      }

      @Override
      public void onException(@NotNull Exception e) {
        consumer.consume(e);
      }
    });
  }

  @Override
  public void fetchPackageDetails(String packageName, CatchingConsumer<String, Exception> consumer) {
    myManager.fetchPackageInfo(new NodePackageInfoManager.PackageInfoConsumer(packageName) {
      @Override
      public void onPackageInfo(@Nullable NodePackageInfo packageInfo) {
        if (packageInfo != null) {
          // The consumer receives the package's details as HTML.
          consumer.consume(packageInfo.formatHtmlDescription());
        }
      }

      @Override
      public void onException(@NotNull Exception e) {
        // A NodePackageInfoException is first turned into an HTML description; the consumer then
        // also receives the exception itself.
        if (e instanceof NodePackageInfoException) {
          consumer.consume(((NodePackageInfoException)e).formatHtmlDescription());
        }
        consumer.consume(e);
      }
    });
  }

  @Override
  public void updatePackage(@NotNull InstalledPackage installedPackage,
                            @Nullable String version,
                            @NotNull Listener listener) {
    final NodeInstalledPackage nodeInstalledPackage = ObjectUtils.tryCast(installedPackage, NodeInstalledPackage.class);
    // A package that is not a NodeInstalledPackage is ignored without notifying the listener.
    if (nodeInstalledPackage == null) {
      return;
    }
    final File workingDir = nodeInstalledPackage.getSourceRootDir().getParentFile();
    if (workingDir == null) {
      LOG.warn("Can't determine working dir for " + nodeInstalledPackage.getSourceRootDir().getAbsolutePath());
      return;
    }
    UsageTrigger.trigger("Npm.Packages.Update.Package");
    // An update is an install of the requested version, run in the package's parent directory with
    // no extra options.
    ProgressManager.getInstance().run(new PackageInstaller(myProject, myNodeSettings, installedPackage.getName(), version, workingDir,
                                                           listener, null));
  }

  @Override
  public boolean shouldFetchLatestVersionsForOnlyInstalledPackages() {
    // Returning true limits latest-version lookups to packages that are already installed.
    return true;
  }

  @Override
  public void fetchLatestVersion(@NotNull InstalledPackage pkg, @NotNull final CatchingConsumer<String, Exception> consumer) {
    myManager.fetchPackageInfo(new NodePackageInfoManager.PackageInfoConsumer(pkg.getName(), false) {
      @Override
      public void onPackageInfo(@Nullable NodePackageInfo packageInfo) {
        if (packageInfo != null) {
          consumer.consume(packageInfo.getLatestVersion());
        }
        else {
          // A missing package info still answers the consumer, with null. The cast selects the
          // String overload rather than the Exception one.
          consumer.consume((String)null);
        }
      }

      @Override
      public void onException(@NotNull Exception e) {
        consumer.consume(e);
      }
    });
  }
}
