/*
 * Runs the remote SDK and deployment forms against a real SFTP server started in-process on a
 * loopback port. The server serves a temp folder that holds a stub /usr/bin/node and an /srv/app
 * folder. main prepares that folder, a project with a Vagrantfile that points at the server, and
 * three registered deployment servers. It then either shows the SDK form in a window or runs
 * scenarios U1 to U4, printing what the forms list and what their validation returns. The
 * scenarios reach fields and buttons by their visible text through find, field and button, and run
 * UI steps on the event thread with onEdt. A dialog that a step opens is answered by a callback
 * given to DialogWrapper.setHeadlessUser before that step.
 */
package examples;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Ref;
import com.intellij.remote.CredentialsType;
import com.intellij.remote.RemoteCredentialsHolder;
import com.intellij.remote.RemoteSdkAdditionalData;
import com.intellij.remote.RemoteSdkCredentials;
import com.intellij.ui.components.labels.ActionLink;
import com.intellij.util.PathMappingSettings;
import com.intellij.util.PathMappingSettings.PathMapping;
import com.jetbrains.plugins.remotesdk.BundleAccessor;
import com.jetbrains.plugins.remotesdk.ui.CreateRemoteSdkForm;
import com.jetbrains.plugins.remotesdk.ui.DeploymentCredentialsForm;
import com.jetbrains.plugins.remotesdk.ui.RemoteMappingsConfiguration;
import com.jetbrains.plugins.remotesdk.ui.RemoteMappingsManager;
import com.jetbrains.plugins.webDeployment.config.AccessType;
import com.jetbrains.plugins.webDeployment.config.FileTransferConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.config.WebServersConfigManager;
import com.jetbrains.plugins.webDeployment.ui.ServerBrowserDialog;
import com.jetbrains.plugins.webDeployment.ui.WebServerCombo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

/**
 * Remote SDK forms against an SFTP server that this example starts on 127.0.0.1 (a free port, a temp
 * folder, user "tester"). "show" opens the SDK form in a window (run it under xvfb-run); "U1".."U4"
 * (or "all") drive each job with no display and print what the forms show and validate.
 */
public class RemoteSdkExample {
  public static final String USER = "tester";
  public static final String PASSWORD = "secret";
  /**
   * The empty anonymous body makes a subclass of CredentialsType; SshSdkData reports it as its
   * connection type.
   */
  private static final CredentialsType<Object> SSH = new CredentialsType<>("SSH") {
  };
  private static final BundleAccessor BUNDLE = new BundleAccessor("messages.RemoteSdkBundle");

  public static void main(String[] args) throws Exception {
    String mode = args.length > 0 ? args[0] : "all";
    // Headless mode is set first, before any AWT component is created; only "show" keeps a
    // display.
    if (!mode.equals("show")) System.setProperty("java.awt.headless", "true");
    Path root = Files.createTempDirectory("remote-sdk");
    Path remote = Files.createDirectories(root.resolve("remote"));
    Files.createDirectories(remote.resolve("usr/bin"));
    // The served folder stands for the remote file system: /usr/bin/node is the name U2's browser
    // selects and U4 types, and /srv/app is the remote side of a mapping in mappingsBuilder.
    Files.writeString(remote.resolve("usr/bin/node"), "#!/bin/sh\n");
    Files.createDirectories(remote.resolve("srv/app"));
    SshServer server = startSftpServer(remote);
    Project project = new Project(Files.createDirectories(root.resolve("project")).toString());
    // The Vagrantfile holds the server's actual port, which is known only after startSftpServer
    // returns; it is there for the Vagrant option that U4 clicks.
    Files.writeString(root.resolve("project/Vagrantfile"), "Vagrant.configure(\"2\") do |config|\n  config.ssh.host = \"127.0.0.1\"\n  config.ssh.port = "
                                                            + server.getPort() + "\n  config.ssh.username = \"" + USER + "\"\n  config.ssh.password = \"" + PASSWORD + "\"\nend\n");
    // Three servers, all with the same login and port: "shared" at application level, "local" at
    // project level, and "uploads" with the FTP access type; U1 lists them and chooses among them.
    addServer("shared", false, AccessType.SFTP, server.getPort());
    addServer("local", true, AccessType.SFTP, server.getPort());
    addServer("uploads", false, AccessType.FTP, server.getPort());
    System.out.println("SFTP server on 127.0.0.1:" + server.getPort() + ", folder " + remote);
    if (mode.equals("show")) {
      // An optional second argument sets the seconds before the window exits; 0 keeps it open
      // until it is closed.
      show(project, server.getPort(), args.length > 1 ? Integer.parseInt(args[1]) : 0);
      return;
    }
    // "all" runs U1 to U4 in order against the same project, server and registered deployment
    // servers.
    if (mode.equals("U1") || mode.equals("all")) deploymentServerForm(project);
    if (mode.equals("U2") || mode.equals("all")) remoteBrowse(project, server.getPort());
    if (mode.equals("U3") || mode.equals("all")) pathMappings(project, server.getPort());
    if (mode.equals("U4") || mode.equals("all")) remoteSdkForm(project);
    // stop(true) stops the server at once instead of waiting for open sessions.
    server.stop(true);
    System.exit(0);
  }

  /** Serves SFTP on 127.0.0.1 at a free port: user "tester", password "secret", files from the folder. */
  public static SshServer startSftpServer(Path folder) throws IOException {
    SshServer server = SshServer.setUpDefaultServer();
    server.setHost("127.0.0.1");
    // Port 0 lets the system pick a free port; after start, getPort returns the bound port, which
    // main passes to every scenario.
    server.setPort(0);
    server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
    server.setPasswordAuthenticator((user, password, session) -> USER.equals(user) && PASSWORD.equals(password));
    server.setSubsystemFactories(List.of(new SftpSubsystemFactory()));
    // Every session is rooted at the folder, so the remote path /usr/bin/node is
    // folder/usr/bin/node.
    server.setFileSystemFactory(new VirtualFileSystemFactory(folder));
    server.start();
    return server;
  }

  public static WebServerConfig addServer(String name, boolean projectLevel, AccessType type, int port) {
    WebServerConfig config = new WebServerConfig(name, new FileTransferConfig(type, new RemoteCredentialsHolder("127.0.0.1", port, USER, PASSWORD)));
    config.setIsProjectLevel(projectLevel);
    WebServersConfigManager.getInstance(null).addServer(config);
    return config;
  }

  /** A port on 127.0.0.1 where nothing listens. */
  public static int closedPort() throws IOException {
    // Binding port 0 takes a free port, and the try block closes the socket before the caller uses
    // the number, so nothing listens there; U2 uses it to make browsing fail.
    try (ServerSocket socket = new ServerSocket(0)) {
      return socket.getLocalPort();
    }
  }

  private static void show(Project project, int port, int seconds) throws Exception {
    EventQueue.invokeAndWait(() -> {
      JFrame frame = new JFrame("New Remote SDK");
      CreateRemoteSdkForm form = new CreateRemoteSdkForm(project, () -> {}, BUNDLE, true);
      JLabel status = new JLabel(" ");
      JButton validate = new JButton("Validate");
      // validateFinal returns null when the form is valid and then fills the Ref, so
      // credentials.get() is read only on success.
      validate.addActionListener(e -> {
        Ref<FileTransferConfig> credentials = new Ref<>();
        Object error = form.validateFinal(credentials);
        status.setText(error != null ? "Error: " + error : "OK: " + credentials.get().getCredentials().getHost() + " " + form.getInterpreterPath());
      });
      JButton mappings = new JButton("Path Mappings...");
      mappings.addActionListener(e -> {
        try {
          // Any exception from the mappings dialog is shown in the status label instead of
          // propagating out of the listener.
          status.setText("Mappings: " + mappingsBuilder(project, "127.0.0.1", port).configureAndSelect());
        }
        catch (Exception ex) {
          status.setText(ex.toString());
        }
      });
      JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
      buttons.add(validate);
      buttons.add(mappings);
      buttons.add(status);
      frame.add(form.getMainPanel(), BorderLayout.CENTER);
      frame.add(buttons, BorderLayout.SOUTH);
      frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
      frame.pack();
      frame.setVisible(true);
      // Printed inside the event-thread task, after pack and setVisible, so the size and the
      // showing buttons come from the laid-out frame.
      System.out.println("Shown: " + frame.getTitle() + " " + frame.getSize().width + "x" + frame.getSize().height + ", choices " + choices(frame.getContentPane(), new ArrayList<>()));
    });
    if (seconds > 0) {
      // The multiplication uses a long, so a large number of seconds does not overflow int.
      Thread.sleep(seconds * 1000L);
      System.exit(0);
    }
  }

  private static void deploymentServerForm(Project project) {
    System.out.println("== U1 deployment server form");
    DeploymentCredentialsForm form = new DeploymentCredentialsForm(project, () -> {});
    Container panel = (Container)form.getMainPanel();
    // The predicate accepts anything, so this is the first WebServerCombo in depth-first order.
    WebServerCombo combo = find(panel, WebServerCombo.class, c -> true);
    List<String> listed = new ArrayList<>();
    for (int i = 0; i < combo.getItemCount(); i++) listed.add(combo.getItemAt(i).toString());
    System.out.println("servers listed: " + listed + ", chosen: " + combo.getSelectedItem() + ", validation: " + form.validate());
    // select matches items by the prefix of their toString text, the same text that is printed for
    // the list.
    select(combo, "local");
    // Prints the first label whose text starts with "sftp:" once local is chosen.
    System.out.println("chose local: " + find(panel, JLabel.class, l -> l.getText().startsWith("sftp:")).getText() + ", validation: " + form.validate());
    button(panel, "Create").doClick();
    System.out.println("Create: chosen " + combo.getSelectedItem() + ", validation: " + form.validate() + ", credentials of "
                       + form.getDeploymentCredentials().getWebServerConfigName());
    // Chooses local again before Move, since Create may have changed the selection.
    select(combo, "local");
    button(panel, "Move").doClick();
    System.out.println("Move: chosen " + combo.getSelectedItem() + ", validation: " + form.validate());
    // reset(null) clears the choice, so the last validation runs with no server chosen.
    combo.reset(null);
    System.out.println("nothing chosen: validation: " + form.validate());
  }

  private static void remoteBrowse(Project project, int port) throws Exception {
    System.out.println("== U2 remote browse");
    CreateRemoteSdkForm form = new CreateRemoteSdkForm(project, () -> {}, BUNDLE, false);
    JPanel panel = form.getMainPanel();
    fillSsh(panel, port);
    // The callback answers the browser dialog: it prints the listed names, selects "node" and
    // returns true to accept; it must be set before browse opens the dialog.
    DialogWrapper.setHeadlessUser(dialog -> {
      ServerBrowserDialog browser = (ServerBrowserDialog)dialog;
      System.out.println("browser lists " + browser.getTitle() + ": " + texts(browser.getList()));
      browser.getList().setSelectedValue("node", false);
      return true;
    });
    JTextField interpreter = field(panel, "Interpreter path:");
    // The field gets a starting path before browsing; the printout after browsing shows what the
    // chosen entry made of it.
    interpreter.setText("/usr/bin/");
    browse(panel);
    System.out.println("interpreter path field: " + interpreter.getText());
    // A port with nothing listening makes the second browse fail to connect, and the field is
    // printed again to show whether it changed.
    field(panel, "Port:").setText(String.valueOf(closedPort()));
    browse(panel);
    System.out.println("wrong port: interpreter path field still " + interpreter.getText());
  }

  public static void fillSsh(JPanel panel, int port) {
    field(panel, "Host:").setText("127.0.0.1");
    field(panel, "Port:").setText(String.valueOf(port));
    field(panel, "User name:").setText(USER);
    field(panel, "Password:").setText(PASSWORD);
  }

  /** Clicks the "..." of the interpreter path and waits for the browser it opens. */
  public static void browse(JPanel panel) {
    ((JButton)field(panel, "Interpreter path:").getParent().getComponent(1)).doClick();
    // The "..." button is taken as the second child of the field's parent. The empty task queues
    // behind the events the click posted, so invokeAndWait returns only after they, including the
    // browser dialog, are handled.
    onEdt(() -> {});
  }

  private static void pathMappings(Project project, int port) throws Exception {
    System.out.println("== U3 path mappings");
    RemoteMappingsConfiguration.Builder builder = mappingsBuilder(project, "127.0.0.1", port);
    System.out.println("before: " + builder.getPresentation());
    DialogWrapper.setHeadlessUser(dialog -> {
      // Everything in this callback works on the mappings dialog's center panel while the dialog
      // is open.
      Container panel = dialog.getCenterPanel();
      JTable table = find(panel, JTable.class, t -> true);
      System.out.println("dialog " + dialog.getTitle() + " rows: " + rows(table));
      AbstractButton add = button(panel, "Add");
      // Clicks go through onEdt so that the table updates on the event thread before validation is
      // read.
      onEdt(add::doClick);
      System.out.println("added a row: " + validation(dialog));
      edit(table, 0, "/work/tools", "/opt/tools");
      System.out.println("filled it: " + validation(dialog));
      onEdt(add::doClick);
      edit(table, 1, "/work/tools", "/opt/other");
      // Row 1 repeats row 0's local path with another remote path, to show how validation treats a
      // duplicate local path.
      System.out.println("same local path twice: " + validation(dialog));
      onEdt(() -> table.getSelectionModel().setSelectionInterval(1, 1));
      onEdt(button(panel, "Remove")::doClick);
      // Column 2 is there because the builder was made with setWithDisabling(true); row 3 is
      // marked in it, and its column 0 value is printed as the disabled one.
      onEdt(() -> table.setValueAt(true, 3, 2));
      System.out.println("removed the second, disabled " + table.getValueAt(3, 0) + ": " + validation(dialog) + ", rows: " + rows(table));
      // Returning true accepts the dialog, so configureAndSelect saves what was edited.
      return true;
    });
    System.out.println("saved, summary: " + builder.configureAndSelect());
    // Reads back under the same "node" and "sdk-server" keys that mappingsBuilder gives the
    // builder.
    RemoteMappingsManager.Mappings saved = RemoteMappingsManager.getInstance(project).getForServer("node", "sdk-server");
    System.out.println("stored: user-defined " + saved.getSettings() + ", disabled " + saved.getDisabled());
  }

  public static RemoteMappingsConfiguration.Builder mappingsBuilder(Project project, String host, int port) {
    String base = project.getBasePath();
    return new RemoteMappingsConfiguration.Builder(project, "node", "sdk-server", new SshSdkData(new RemoteCredentialsHolder(host, port, USER, PASSWORD)))
      .withMappings(RemoteMappingsConfiguration.MappingType.DEPLOYMENT, List.of(new PathMapping(base, "/srv/app"), new PathMapping(base + "/web", "/srv/www")))
      .setWithDisabling(true);
  }

  /** The host's data of an SDK reached over SSH with these credentials. */
  public static class SshSdkData implements RemoteSdkAdditionalData {
    private final RemoteCredentialsHolder myCredentials;

    public SshSdkData(RemoteCredentialsHolder credentials) {
      myCredentials = credentials;
    }

    @Override
    public String getInterpreterPath() {
      // A fixed path that matches the stub file placed in the served folder.
      return "/usr/bin/node";
    }

    @Override
    public CredentialsType<?> getRemoteConnectionType() {
      return SSH;
    }

    @Override
    public PathMappingSettings getPathMappings() {
      // Returns new settings on every call, so changes to the result are not kept.
      return new PathMappingSettings();
    }

    @Override
    public RemoteSdkCredentials getRemoteSdkCredentials(Project project, boolean allowSynchronousInteraction) {
      // The holder is returned as RemoteSdkCredentials, so RemoteCredentialsHolder must be one;
      // the project and the interaction flag are ignored.
      return myCredentials;
    }
  }

  /** Types both paths of a row into their cell editors. */
  public static void edit(JTable table, int row, String local, String remote) {
    onEdt(() -> {
      // Columns 0 and 1 are the local and remote paths. Each cell is opened, its editor's text
      // field is set, and stopCellEditing commits the value to the model, all within one
      // event-thread task.
      for (int column = 0; column < 2; column++) {
        table.editCellAt(row, column);
        // The editor component may wrap the text field, so the field is searched for inside it.
        find((Container)table.getEditorComponent(), JTextField.class, f -> true).setText(column == 0 ? local : remote);
        table.getCellEditor().stopCellEditing();
      }
    });
  }

  /** Waits for the table's timed validation and tells what the dialog then shows. */
  public static String validation(DialogWrapper dialog) {
    try {
      // Sleeping two intervals lets at least one timed validation run after the last change.
      Thread.sleep(2 * RemoteMappingsConfiguration.VALIDATION_INTERVAL);
    }
    catch (InterruptedException e) {
      throw new RuntimeException(e);
    }
    // The empty task flushes the event queue, so the dialog's OK state and error text are up to
    // date.
    onEdt(() -> {});
    return "OK enabled " + dialog.isOKActionEnabled() + ", error: " + dialog.getErrorText();
  }

  private static String rows(JTable table) {
    List<String> rows = new ArrayList<>();
    for (int row = 0; row < table.getRowCount(); row++) {
      List<Object> cells = new ArrayList<>();
      for (int column = 0; column < table.getColumnCount(); column++) cells.add(table.getValueAt(row, column));
      // Each row prints as a list of its cell values, and rows are joined with spaces.
      rows.add(cells.toString());
    }
    return String.join(" ", rows);
  }

  private static void remoteSdkForm(Project project) {
    System.out.println("== U4 remote SDK form");
    // The parent is kept so it can be disposed at the end, before the last browse.
    Disposable parent = () -> {};
    CreateRemoteSdkForm form = new CreateRemoteSdkForm(project, parent, BUNDLE, true);
    JPanel panel = form.getMainPanel();
    // Each step fills one more field, so each printout shows the next thing validation asks for:
    // an empty form, a non-numeric port "abc", port 22 with no user, then no interpreter, then no
    // temp path, then complete.
    printValidation(form, "SSH, empty");
    field(panel, "Host:").setText("127.0.0.1");
    field(panel, "Port:").setText("abc");
    printValidation(form, "SSH, port abc");
    field(panel, "Port:").setText("22");
    printValidation(form, "SSH, no user");
    field(panel, "User name:").setText(USER);
    printValidation(form, "SSH, no interpreter");
    field(panel, "Interpreter path:").setText("/usr/bin/node");
    printValidation(form, "SSH, no temp path");
    field(panel, "Temp files path:").setText("/tmp");
    printValidation(form, "SSH, complete");
    // Switches the connection kind through the button's text or name.
    button(panel, "Vagrant").doClick();
    System.out.println("Vagrant chosen: folder " + field(panel, "Vagrant instance folder:").getText() + ", interpreter path field '"
                       + field(panel, "Interpreter path:").getText() + "'");
    printValidation(form, "Vagrant");
    button(panel, "Deployment configuration").doClick();
    printValidation(form, "Deployment");
    button(panel, "SSH Credentials").doClick();
    System.out.println("back to SSH: interpreter path " + field(panel, "Interpreter path:").getText());
    Disposer.dispose(parent);
    DialogWrapper.setHeadlessUser(dialog -> {
      System.out.println("browser opened");
      // The callback prints if a dialog still opens after disposal, and returning false cancels
      // it.
      return false;
    });
    browse(panel);
    System.out.println("disposed: Browse opened no browser");
  }

  private static void printValidation(CreateRemoteSdkForm form, String what) {
    Ref<FileTransferConfig> credentials = new Ref<>();
    Object error = form.validateFinal(credentials);
    // On success the Ref holds the config, and its login is printed as user@host:port.
    System.out.println(what + ": " + (error != null ? error : "OK, login " + credentials.get().getCredentials().getUserName() + "@"
                                                              + credentials.get().getCredentials().getHost() + ":" + credentials.get().getCredentials().getPort()));
  }

  private static void select(WebServerCombo combo, String name) {
    for (int i = 0; i < combo.getItemCount(); i++) {
      // There is no break, so the last item whose text starts with the name wins; with no match
      // the selection stays as it was.
      if (combo.getItemAt(i).toString().startsWith(name)) combo.setSelectedIndex(i);
    }
  }

  public static void onEdt(Runnable runnable) {
    try {
      EventQueue.invokeAndWait(runnable);
    }
    catch (Exception e) {
      // The checked InterruptedException and InvocationTargetException are rethrown unchecked.
      throw new RuntimeException(e);
    }
  }

  public static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
    // Searches depth first in pre-order: a matching container is returned before its children are
    // searched, and null comes back when nothing matches.
    for (Component child : root.getComponents()) {
      if (type.isInstance(child) && test.test(type.cast(child))) return type.cast(child);
      if (child instanceof Container) {
        T found = find((Container)child, type, test);
        if (found != null) return found;
      }
    }
    return null;
  }

  /** The text field that the label with this text is for. */
  public static JTextField field(Container root, String label) {
    // Finds the first JLabel whose text equals this text exactly and returns its labelFor
    // component cast to a text field.
    return (JTextField)find(root, JLabel.class, l -> label.equals(l.getText())).getLabelFor();
  }

  /** The button, radio button or link with this text or name. */
  public static AbstractButton button(Container root, String text) {
    return find(root, AbstractButton.class, b -> text.equals(b.getText()) || text.equals(b.getName()));
  }

  private static List<String> choices(Container root, List<String> texts) {
    for (Component child : root.getComponents()) {
      // ActionLinks are left out, though they are AbstractButtons, and only buttons showing on
      // screen are collected, depth first.
      if (child instanceof AbstractButton && !(child instanceof ActionLink) && child.isShowing()) texts.add(((AbstractButton)child).getText());
      if (child instanceof Container) choices((Container)child, texts);
    }
    return texts;
  }

  private static String texts(javax.swing.JList<String> list) {
    List<String> texts = new ArrayList<>();
    for (int i = 0; i < list.getModel().getSize(); i++) texts.add(list.getModel().getElementAt(i));
    return texts.toString();
  }
}
