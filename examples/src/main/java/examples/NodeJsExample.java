/*
 * Runs the Node.js package demos from the command line. core-sources fetches the core module
 * sources and exits before any registry is started. The other commands first make sure a registry
 * and the folder's package.json exist, then run through runPackageCommand. That method uses one
 * NodePackageManagementService and turns its callback results into blocking calls through
 * awaitOperation and await. The process exits with 0 on success, 1 on a failed package operation
 * and 2 on bad usage.
 */
package examples;

import com.intellij.javascript.nodejs.NodeSettings;
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreter;
import com.intellij.openapi.project.Project;
import com.intellij.util.CatchingConsumer;
import com.intellij.util.text.SemVer;
import com.intellij.webcore.packaging.InstalledPackage;
import com.intellij.webcore.packaging.PackageManagementService;
import com.intellij.webcore.packaging.RepoPackage;
import com.jetbrains.nodejs.library.NodeJsCoreSourcesFetchSession;
import com.jetbrains.nodejs.packages.NodeInstalledPackage;
import com.jetbrains.nodejs.packages.NodePackageManagementService;
import com.jetbrains.nodejs.packages.NodePackagesView;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JTable;

/**
 * Does the host's part for Node.js core sources and npm packages: {@code <interpreter> <folder> <command> [args]}.
 * <ul>
 * <li>core-sources OUTDIR: the core module sources fetched from node 7 over the V8 debug protocol;</li>
 * <li>list, available, install PKG [VERSION], uninstall PKG, upgrade PKG [VERSION], versions PKG,
 * details PKG, latest PKG: npm package management in the folder;</li>
 * <li>panel [PNG]: the packages panel in a window (under xvfb-run), its rows printed and a
 * screenshot saved.</li>
 * </ul>
 * The package commands start a local registry with a fixture package unless the system property
 * npm.registry names one.
 */
public class NodeJsExample {
  public static void main(String[] args) throws Exception {
    if (args.length < 3) {
      System.err.println("usage: <interpreter> <folder> core-sources OUTDIR | list | available | install PKG [VERSION]"
                         + " | uninstall PKG | upgrade PKG [VERSION] | versions PKG | details PKG | latest PKG | panel [PNG]");
      System.exit(2);
    }
    // Paths are made absolute so that later child processes don't depend on the working folder.
    String interpreter = new File(args[0]).getAbsolutePath();
    File folder = new File(args[1]).getAbsoluteFile();
    String command = args[2];
    String[] rest = Arrays.copyOfRange(args, 3, args.length);
    Project project = new Project(folder.getPath());
    if (command.equals("core-sources")) {
      File outDir = new File(rest[0]).getAbsoluteFile();
      // Fetches synchronously, then lists the files written to OUTDIR in sorted order.
      new NodeJsCoreSourcesFetchSession(project, new NodeJsLocalInterpreter(interpreter), outDir).fetchSourcesSync();
      String[] names = outDir.list();
      Arrays.sort(names);
      System.out.println(names.length + " core module sources in " + outDir + ": " + String.join(" ", names));
      System.exit(0);
    }
    LocalNpmRegistry registry = null;
    // A local registry is started only when no registry is configured; setting the property then
    // points later npm calls at it.
    if (NodeSettings.getNpmRegistry() == null) {
      registry = new LocalNpmRegistry();
      System.setProperty(NodeSettings.NPM_REGISTRY_PROPERTY, registry.getUrl());
      System.out.println("local registry " + registry.getUrl() + " with " + LocalNpmRegistry.FIXTURE + " "
                         + LocalNpmRegistry.FIXTURE_VERSIONS);
    }
    File packageJson = new File(folder, "package.json");
    if (!packageJson.exists()) {
      folder.mkdirs();
      // A minimal private package.json is created when the folder has none, giving npm a project
      // to work in.
      Files.writeString(packageJson.toPath(), "{\"name\": \"example\", \"version\": \"1.0.0\", \"private\": true}\n");
    }
    int status;
    try {
      status = runPackageCommand(project, interpreter, command, rest);
    }
    finally {
      // The registry is closed even when the command throws, before the process exits with the
      // status.
      if (registry != null) {
        registry.close();
      }
    }
    System.exit(status);
  }

  private static int runPackageCommand(Project project, String interpreter, String command, String[] rest) throws Exception {
    NodePackageManagementService service = new NodePackageManagementService(project, interpreter);
    // PKG and VERSION are optional; a missing one is passed on as null.
    String pkg = rest.length > 0 ? rest[0] : null;
    String version = rest.length > 1 ? rest[1] : null;
    switch (command) {
      case "list" -> {
        for (InstalledPackage p : service.getInstalledPackages()) {
          // Every installed package is cast to the Node.js type to print whether it is global and
          // where it lives.
          NodeInstalledPackage node = (NodeInstalledPackage)p;
          System.out.println((node.isGlobal() ? "global " : "local  ") + p.getName() + " " + p.getVersion() + "  " + node.getSourceRootDir());
        }
      }
      case "available" -> service.getAllPackages().forEach(p -> System.out.println(p.getName()));
      case "install" -> {
        // Install, uninstall and upgrade return their own status; the fetch commands fall through
        // to 0.
        return awaitOperation(l -> service.installPackage(new RepoPackage(pkg, null, null), version, false, null, l, false));
      }
      case "uninstall" -> {
        return awaitOperation(l -> service.uninstallPackages(List.of(findInstalled(service, pkg)), l));
      }
      case "upgrade" -> {
        return awaitOperation(l -> service.updatePackage(findInstalled(service, pkg), version, l));
      }
      // The explicit type argument names what await's callback is given for each fetch.
      case "versions" -> System.out.println(NodeJsExample.<List<String>>await(c -> service.fetchPackageVersions(pkg, c)));
      case "details" -> System.out.println(NodeJsExample.<String>await(c -> service.fetchPackageDetails(pkg, c)));
      case "latest" -> System.out.println(NodeJsExample.<String>await(c -> service.fetchLatestVersion(new InstalledPackage(pkg, null), c)));
      case "panel" -> showPanel(project, interpreter, pkg);
      default -> {
        System.err.println("unknown command: " + command);
        return 2;
      }
    }
    return 0;
  }

  private static InstalledPackage findInstalled(NodePackageManagementService service, String name) {
    // A package that isn't installed is an IllegalArgumentException; the checked IOException is
    // wrapped so this can run inside the operation lambdas.
    try {
      return service.getInstalledPackages().stream().filter(p -> p.getName().equals(name)).findFirst()
        .orElseThrow(() -> new IllegalArgumentException(name + " is not installed"));
    }
    catch (java.io.IOException e) {
      throw new RuntimeException(e);
    }
  }

  /** Runs a package operation and prints how it ended: 0 on success. */
  private static int awaitOperation(java.util.function.Consumer<PackageManagementService.Listener> operation) throws Exception {
    CompletableFuture<String> finished = new CompletableFuture<>();
    operation.accept(new PackageManagementService.Listener() {
      @Override
      public void operationStarted(String packageName) {
        System.out.println("started: " + packageName);
      }

      @Override
      public void operationFinished(String packageName, PackageManagementService.ErrorDescription error) {
        // The future carries null on success or the error's message, so an error without a message
        // counts as success.
        finished.complete(error == null ? null : error.getMessage());
        System.out.println("finished: " + packageName + (error == null ? " (ok)" : " with error: " + error.getMessage()));
      }
    });
    // Waits up to five minutes for the operation to finish.
    String error = finished.get(5, TimeUnit.MINUTES);
    // An empty event-thread task is waited for, so UI work the operation queued before it has run
    // before main exits.
    EventQueue.invokeAndWait(() -> { });
    return error == null ? 0 : 1;
  }

  /**
   * Turns the callback into a blocking call: the value completes the future, and an exception
   * makes get throw, wrapped in an ExecutionException.
   */
  private static <T> T await(java.util.function.Consumer<CatchingConsumer<T, Exception>> fetch) throws Exception {
    CompletableFuture<T> result = new CompletableFuture<>();
    fetch.accept(new CatchingConsumer<T, Exception>() {
      @Override
      public void consume(T t) {
        result.complete(t);
      }

      @Override
      public void consume(Exception e) {
        result.completeExceptionally(e);
      }
    });
    // Waits up to two minutes for the fetch.
    return result.get(2, TimeUnit.MINUTES);
  }

  private static void showPanel(Project project, String interpreter, String png) throws Exception {
    // node --version prints text like "v18.0.0"; trimmed and without the "v", that is "18.0.0" for
    // SemVer.
    String versionText = new String(new ProcessBuilder(interpreter, "--version").start().getInputStream().readAllBytes()).trim();
    NodePackagesView view = new NodePackagesView(project, true);
    JFrame[] frame = new JFrame[1];
    // The frame is built and the interpreter version given to the view on the event thread, where
    // Swing components belong.
    EventQueue.invokeAndWait(() -> {
      frame[0] = new JFrame("Node.js packages");
      frame[0].setContentPane(view.getComponent());
      frame[0].setSize(600, 300);
      frame[0].setVisible(true);
      view.versionUpdated(new NodeJsLocalInterpreter(interpreter), SemVer.parseFromText(versionText.replaceFirst("^v", "")));
    });
    JTable table = findTable(view.getComponent());
    // Polls for up to 60 seconds (600 × 100 ms) until every row shows its latest version.
    for (int i = 0; i < 600 && !loaded(table); i++) {
      Thread.sleep(100);
    }
    // The rows are read and the frame painted on the event thread, after loading is complete or
    // has timed out.
    EventQueue.invokeAndWait(() -> {
      for (int row = 0; row < table.getRowCount(); row++) {
        System.out.println(table.getValueAt(row, 0) + " | " + table.getValueAt(row, 1) + " | latest " + table.getValueAt(row, 2));
      }
      if (png != null) {
        BufferedImage image = new BufferedImage(frame[0].getWidth(), frame[0].getHeight(), BufferedImage.TYPE_INT_RGB);
        // Only the content pane is painted, into an image sized to the whole frame.
        frame[0].getContentPane().paint(image.getGraphics());
        try {
          ImageIO.write(image, "png", new File(png));
        }
        catch (java.io.IOException e) {
          throw new RuntimeException(e);
        }
      }
      frame[0].dispose();
    });
  }

  private static boolean loaded(JTable table) throws Exception {
    boolean[] loaded = new boolean[1];
    EventQueue.invokeAndWait(() -> {
      // Loaded means at least one row and a non-null latest-version column in every row.
      loaded[0] = table.getRowCount() > 0;
      for (int row = 0; row < table.getRowCount(); row++) {
        loaded[0] &= table.getValueAt(row, 2) != null;
      }
    });
    return loaded[0];
  }

  /** The first table in the component tree. */
  public static JTable findTable(Component component) {
    // Searches depth first, so the first table in child order wins; null when the tree holds none.
    if (component instanceof JTable) {
      return (JTable)component;
    }
    if (component instanceof Container) {
      for (Component child : ((Container)component).getComponents()) {
        JTable table = findTable(child);
        if (table != null) {
          return table;
        }
      }
    }
    return null;
  }
}
