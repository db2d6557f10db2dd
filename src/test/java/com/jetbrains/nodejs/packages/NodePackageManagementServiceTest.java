/*
 * Drives NodePackageManagementService against a local npm registry that serves one fixture
 * package, and against the first node found on PATH. The registry starts once, and its URL is
 * handed on through a system property that stopRegistry clears. Each test writes a fresh
 * package.json into its own temp folder and builds a new service there. The service's asynchronous
 * API is made blocking by two helpers: operation waits for the listener's finish, and fetch
 * collects a set number of consumer callbacks; both wait up to two minutes.
 */
package com.jetbrains.nodejs.packages;

import com.intellij.javascript.nodejs.NodeSettings;
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreter;
import com.intellij.openapi.project.Project;
import com.intellij.util.CatchingConsumer;
import com.intellij.util.text.SemVer;
import com.intellij.webcore.packaging.InstalledPackage;
import com.intellij.webcore.packaging.PackageManagementService;
import com.intellij.webcore.packaging.RepoPackage;
import examples.LocalNpmRegistry;
import examples.NodeJsExample;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.EventQueue;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.stream.Stream;

import javax.swing.JTable;

import static examples.LocalNpmRegistry.FIXTURE;
import static org.junit.jupiter.api.Assertions.*;

class NodePackageManagementServiceTest {
  private static LocalNpmRegistry ourRegistry;
  /**
   * First executable named node on PATH; if none exists, orElseThrow fails while the class is
   * being initialized.
   */
  private static final String NODE = Stream.of(System.getenv("PATH").split(File.pathSeparator)).map(p -> new File(p, "node"))
    .filter(File::canExecute).findFirst().orElseThrow().getPath();

  @TempDir
  File myDir;

  @BeforeAll
  static void startRegistry() throws Exception {
    ourRegistry = new LocalNpmRegistry();
    // Set once for the class, before any service is built; cleared before the registry is closed.
    System.setProperty(NodeSettings.NPM_REGISTRY_PROPERTY, ourRegistry.getUrl());
  }

  @AfterAll
  static void stopRegistry() throws Exception {
    System.clearProperty(NodeSettings.NPM_REGISTRY_PROPERTY);
    ourRegistry.close();
  }

  private NodePackageManagementService service() throws Exception {
    // A minimal package.json makes the folder a local project; it is rewritten on each call.
    Files.writeString(new File(myDir, "package.json").toPath(), "{\"name\": \"t\", \"version\": \"1.0.0\"}");
    return new NodePackageManagementService(new Project(myDir.getPath()), NODE);
  }

  /** Runs an operation; null on success, else its error message. */
  private static String operation(Consumer<PackageManagementService.Listener> start) throws Exception {
    CompletableFuture<String> finished = new CompletableFuture<>();
    // operationStarted is ignored; only the finish completes the future, with null when no error
    // was reported.
    start.accept(new PackageManagementService.Listener() {
      @Override
      public void operationStarted(String packageName) {
      }

      @Override
      public void operationFinished(String packageName, PackageManagementService.ErrorDescription error) {
        finished.complete(error == null ? null : error.getMessage());
      }
    });
    // Throws TimeoutException if the listener never finishes within two minutes.
    return finished.get(2, TimeUnit.MINUTES);
  }

  private static List<Object> fetch(Consumer<CatchingConsumer<Object, Exception>> start) throws Exception {
    return fetch(1, start);
  }

  /** The first count things a fetch hands its consumer, in order. */
  private static List<Object> fetch(int count, Consumer<CatchingConsumer<Object, Exception>> start) throws Exception {
    List<Object> results = new ArrayList<>();
    CompletableFuture<List<Object>> done = new CompletableFuture<>();
    // Values and exceptions count alike; the future completes once exactly count items have
    // arrived.
    start.accept(new CatchingConsumer<>() {
      @Override
      public void consume(Object o) {
        results.add(o);
        if (results.size() == count) done.complete(results);
      }

      @Override
      public void consume(Exception e) {
        results.add(e);
        if (results.size() == count) done.complete(results);
      }
    });
    return done.get(2, TimeUnit.MINUTES);
  }

  private static List<String> names(PackageManagementService service) throws Exception {
    // Each entry reads name@version, with " global" added for global packages; the cast assumes
    // every listed package is a NodeInstalledPackage.
    return service.getInstalledPackages().stream().map(p -> p.getName() + "@" + p.getVersion() + (((NodeInstalledPackage)p).isGlobal() ? " global" : "")).toList();
  }

  @Test
  void installUpgradeAndUninstallListingLocalBeforeGlobal() throws Exception {
    NodePackageManagementService service = service();
    // Installs the fixture at 1.0.0; null means the listener finished without an error.
    assertNull(operation(l -> service.installPackage(new RepoPackage(FIXTURE, null, null), "1.0.0", false, null, l, false)));
    List<String> installed = names(service);
    // the local package comes first although global "corepack" and "npm" sort before it
    assertEquals(FIXTURE + "@1.0.0", installed.get(0), installed.toString());
    assertTrue(installed.stream().skip(1).allMatch(n -> n.endsWith(" global")), installed.toString());
    // The globals after the local package must already be in name order.
    assertTrue(installed.stream().skip(1).toList().equals(installed.stream().skip(1).sorted().toList()), "globals by name");

    InstalledPackage fixture = service.getInstalledPackages().iterator().next();
    // Updating with a null version moves the fixture to 1.1.0.
    assertNull(operation(l -> service.updatePackage(fixture, null, l)));
    assertEquals(FIXTURE + "@1.1.0", names(service).get(0));

    InstalledPackage upgraded = service.getInstalledPackages().iterator().next();
    assertNull(operation(l -> service.uninstallPackages(List.of(upgraded), l)));
    // Uninstall deletes the package folder, and only globals remain listed.
    assertFalse(new File(myDir, "node_modules/" + FIXTURE).exists());
    assertTrue(names(service).stream().allMatch(n -> n.endsWith(" global")));
  }

  @Test
  void registryQueries() throws Exception {
    NodePackageManagementService service = service();
    // The registry holds only the fixture.
    assertEquals(List.of(FIXTURE), service.getAllPackages().stream().map(RepoPackage::getName).toList());
    assertEquals(List.of(LocalNpmRegistry.FIXTURE_VERSIONS), fetch(c -> service.fetchPackageVersions(FIXTURE, cast(c))));
    // Installed at 1.0.0, the fixture's latest version is reported as 1.1.0.
    assertEquals(List.of("1.1.0"), fetch(c -> service.fetchLatestVersion(new InstalledPackage(FIXTURE, "1.0.0"), cast(c))));
    String details = (String)fetch(c -> service.fetchPackageDetails(FIXTURE, cast(c))).get(0);
    assertTrue(details.contains("A small fixture package") && details.contains("1.1.0"), details);
  }

  @Test
  void missingPackageFailures() throws Exception {
    NodePackageManagementService service = service();
    String error = operation(l -> service.installPackage(new RepoPackage("no-such-package", null, null), null, false, null, l, false));
    // A failed install carries npm's E404 in its message.
    assertTrue(error != null && error.contains("E404"), error);
    // details: the error described as HTML, then the exception itself
    List<Object> details = fetch(2, c -> service.fetchPackageDetails("no-such-package", cast(c)));
    assertTrue(((String)details.get(0)).contains("no such package"), details.toString());
    assertInstanceOf(NodePackageInfoException.class, details.get(1));
    // the latest version of a package the registry lacks is no error, just unknown
    assertEquals(java.util.Collections.singletonList(null), fetch(c -> service.fetchLatestVersion(new InstalledPackage("no-such-package", "1.0.0"), cast(c))));
  }

  @Test
  void comparesVersionsByPrecedence() throws Exception {
    NodePackageManagementService service = service();
    // Numeric, not textual, order: 10 is above 9.
    assertTrue(service.compareVersions("1.10.0", "1.9.0") > 0);
    // A prerelease sorts below its release, and numeric prerelease parts compare as numbers:
    // beta.10 is above beta.2.
    assertTrue(service.compareVersions("1.0.0-beta.2", "1.0.0") < 0);
    assertTrue(service.compareVersions("1.0.0-beta.10", "1.0.0-beta.2") > 0);
    assertEquals(0, service.compareVersions("2.0.0", "2.0.0"));
    // Non-semantic versions sort below semantic ones, and two of them compare as text.
    assertTrue(service.compareVersions("latest", "0.0.1") < 0, "not semantic before semantic");
    assertTrue(service.compareVersions("b", "a") > 0);
  }

  @Test
  void packagesViewListsTheInterpretersPackages() throws Exception {
    NodePackageManagementService service = service();
    assertNull(operation(l -> service.installPackage(new RepoPackage(FIXTURE, null, null), "1.0.0", false, null, l, false)));
    NodePackagesView view = new NodePackagesView(new Project(myDir.getPath()), true);
    JTable table = NodeJsExample.findTable(view.getComponent());
    // versionUpdated runs on the event thread; any detected version lets the view load the
    // interpreter's packages.
    EventQueue.invokeAndWait(() -> view.versionUpdated(new NodeJsLocalInterpreter(NODE), SemVer.parseFromText("20.0.0")));
    String firstRow = null;
    // Polls every 100 ms, up to about 30 s, until row 0 exists and its third column, the latest
    // version, is no longer null.
    for (int i = 0; i < 300 && (firstRow == null || firstRow.endsWith("null")); i++) {
      Thread.sleep(100);
      String[] row = new String[1];
      // The table is read on the event thread, and the result is passed out through a one-element
      // array.
      EventQueue.invokeAndWait(() -> row[0] = table.getRowCount() == 0 ? null
                                              : table.getValueAt(0, 0) + " " + table.getValueAt(0, 1) + " " + table.getValueAt(0, 2));
      firstRow = row[0];
    }
    assertEquals(FIXTURE + " 1.0.0 1.1.0", firstRow);
    // an interpreter without a detected version leaves no packages to show
    EventQueue.invokeAndWait(() -> view.versionUpdated(new NodeJsLocalInterpreter(NODE), null));
    // A short wait so the view has time to clear before the row count is read.
    Thread.sleep(300);
    EventQueue.invokeAndWait(() -> assertEquals(0, table.getRowCount()));
  }

  @SuppressWarnings("unchecked")
  private static <T> CatchingConsumer<T, Exception> cast(CatchingConsumer<Object, Exception> consumer) {
    return (CatchingConsumer<T, Exception>)(CatchingConsumer<?, Exception>)consumer;
  }
}
