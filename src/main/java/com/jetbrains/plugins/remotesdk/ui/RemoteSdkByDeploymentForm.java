/*
 * Swing form for picking the SFTP deployment server that a remote SDK connects through, and for
 * reporting the selected server's credentials to a subclass. The constructor builds the component
 * tree, fills the server combo and preselects the first SFTP server. It then routes each later
 * combo change through deploymentSelected, useDeploymentSettings and setDeploymentCredentials.
 * That last method stores the holder and calls the two abstract hooks in turn. A warning row is
 * shown while no SFTP server exists, and the project-level setup panel is shown whenever
 * validateDeployment rejects the chosen server. Its Create and Move links turn a project-level
 * server into an application-level one and reselect it.
 */
package com.jetbrains.plugins.remotesdk.ui;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remote.RemoteCredentials;
import com.intellij.remote.WebDeploymentCredentialsHolder;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.labels.ActionLink;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.UIUtil;
import com.jetbrains.plugins.remotesdk.RemoteSdkUtil;
import com.jetbrains.plugins.webDeployment.DeploymentConfigChangeListener;
import com.jetbrains.plugins.webDeployment.WebDeploymentTopics;
import com.jetbrains.plugins.webDeployment.config.AccessType;
import com.jetbrains.plugins.webDeployment.config.DeploymentPathMapping;
import com.jetbrains.plugins.webDeployment.config.ExcludedPath;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.config.WebServersConfigManager;
import com.jetbrains.plugins.webDeployment.ui.WebServerCombo;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class RemoteSdkByDeploymentForm {
  private static final Logger LOG = Logger.getInstance("com.jetbrains.plugins.remotesdk.ui.RemoteSdkByDeploymentForm");

  /**
   * Holder used whenever the combo has no selection; it is one static instance, so every form and
   * every empty selection share it.
   */
  private static final WebDeploymentCredentialsHolder DEPLOYMENT_EMPTY_CREDENTIALS = new WebDeploymentCredentialsHolder();
  /**
   * Keeps only servers whose file transfer access type is SFTP; it is applied both to the combo's
   * list and to the server found in init.
   */
  private static final Condition<WebServerConfig> mySftpServersFilter =
    (WebServerConfig config) -> config.getFileTransferConfig().getAccessType() == AccessType.SFTP;

  private JPanel myDeploymentPanel;
  private JLabel myDeploymentConfigurationLabel;
  protected WebServerCombo myDeploymentConfigurationsCombo;
  private JLabel myDeploymentHostLabel;
  /**
   * Receives the host URL text; it is passed together with myDeploymentHostLabel to
   * updateCredentials on every credentials change.
   */
  private JLabel myDeploymentUrl;

  protected JPanel myDeploymentProjectLevelServerSetupPanel;
  private ActionLink myDeploymentCreateAppLevelServerLink;
  protected ActionLink myDeploymentMoveServerLink;
  protected JBLabel myDeploymentLevelWarningLabel;
  protected JBLabel myDeploymentMoveServerLabel;
  private JBLabel myDeploymentCreateAppLevelLabel;
  /**
   * Empty flow panel below the Create and Move rows, left for subclasses to put extra actions in.
   */
  protected JPanel myCustomActionPanel;
  private JPanel myDeploymentWarningPanel;
  private JBLabel myDeploymentWarningLabel;

  /**
   * May be null; the Create action then falls back to the default project for the publish
   * configuration.
   */
  private Project myProject;
  /**
   * Last holder passed to onDeploymentUpdated; it is either a holder built for the selected server
   * or the shared empty one.
   */
  private WebDeploymentCredentialsHolder myDeploymentCredentials;

  public RemoteSdkByDeploymentForm(@Nullable Project project, @NotNull Disposable parentDisposable) {
    myProject = project;
    // Must run first: it creates the combo, the links and all labels, which every following line
    // dereferences.
    $$$setupUI$$$();
    // Ties the combo's lifetime to the parent disposable.
    Disposer.register(parentDisposable, myDeploymentConfigurationsCombo);
    final List<WebServerConfig> serverList = RemoteSdkUtil.getSftpServerList(myProject);

    myDeploymentWarningLabel.setIcon(UIUtil.getBalloonWarningIcon());
    // The "create SFTP server" hint shows only when the project has no SFTP server at all.
    myDeploymentWarningPanel.setVisible(serverList.isEmpty());
    // Starts hidden; setupDeploymentCombo below shows it again if the preselected server fails
    // validateDeployment.
    myDeploymentProjectLevelServerSetupPanel.setVisible(false);

    myDeploymentConfigurationsCombo.setProject(project);
    myDeploymentConfigurationsCombo.setWebServerFilter(mySftpServersFilter);
    // The first SFTP server is preselected before the change listener is added, so this selection
    // is published by the explicit deploymentSelected call after it.
    setupDeploymentCombo(serverList.isEmpty() ? null : serverList.get(0));
    myDeploymentConfigurationsCombo.addChangeListener(new ChangeListener() {
      @Override
      public void stateChanged(ChangeEvent e) {
        deploymentSelected();
      }
    });
    deploymentSelected();

    // The connection is bound to parentDisposable, so the subscription ends when the dialog owning
    // this form is disposed.
    ApplicationManager.getApplication().getMessageBus().connect(parentDisposable).subscribe(
      WebDeploymentTopics.DEPLOYMENT_CONFIG,
      new DeploymentConfigChangeListener() {
        @Override
        public void deploymentConfigChanged() {
          // Only the no-server hint is refreshed here; the combo's list and the current selection
          // are left as they are.
          myDeploymentWarningPanel.setVisible(RemoteSdkUtil.getSftpServerList(myProject).isEmpty());
        }

        @Override
        public void optionsChanged() {
        }

        @Override
        public void excludedPathsChanged() {
        }
      });

    String createTooltip = "Created deployment server will be visible for all projects";
    myDeploymentCreateAppLevelLabel.setToolTipText(createTooltip);
    myDeploymentCreateAppLevelServerLink.setToolTipText(createTooltip);
    final String moveTooltip = "Deployment server will be visible for all projects";
    myDeploymentMoveServerLink.setToolTipText(moveTooltip);
    myDeploymentMoveServerLabel.setToolTipText(moveTooltip);
    myDeploymentProjectLevelServerSetupPanel.setBorder(JBUI.Borders.empty(JBUI.scale(10), 0, 0, 0));
  }

  /**
   * Loads previously saved credentials into the form. The form keeps a fresh holder built from the
   * three fields of cred, not cred itself. Then it reselects the saved server if it still exists
   * and is SFTP. Otherwise it puts the saved id and name back into the combo, hides the setup
   * panel and logs a warning.
   */
  public void init(@NotNull WebDeploymentCredentialsHolder cred) {
    // The hooks fire with the saved SSH credentials before the combo selection changes.
    setDeploymentCredentials(new WebDeploymentCredentialsHolder(cred.getWebServerConfigId(), cred.getWebServerConfigName(), cred.getSshCredentials()));
    final WebServerConfig server = WebServersConfigManager.getInstance(myProject).findServer(cred.getWebServerConfigId());
    if (server != null && mySftpServersFilter.value(server)) {
      myDeploymentConfigurationsCombo.selectServer(server);
      myDeploymentProjectLevelServerSetupPanel.setVisible(StringUtil.isNotEmpty(validateDeployment(server)));
    }
    else {
      // The saved id and name are given to the combo even though no matching SFTP server was
      // found.
      myDeploymentConfigurationsCombo.reset(Pair.create(cred.getWebServerConfigId(), cred.getWebServerConfigName()));
      myDeploymentProjectLevelServerSetupPanel.setVisible(false);
      LOG.warn("Can not find selected deployment server: " + cred.getWebServerConfigName());
    }
  }

  public Component getMainPanel() {
    return myDeploymentPanel;
  }

  public JLabel getNavigatableLabel() {
    return myDeploymentConfigurationLabel;
  }

  /**
   * Called with each new holder, including the shared empty one, right after it becomes the
   * current credentials.
   */
  public abstract void onDeploymentUpdated(@NotNull WebDeploymentCredentialsHolder deploymentCredentials);

  /**
   * Asked to show the connection described by sshConfig in the two given labels; this form always
   * passes null for runnable.
   */
  public abstract void updateCredentials(@Nullable RemoteCredentials sshConfig,
                                @NotNull JLabel hostLabel,
                                @NotNull JLabel portLabel,
                                @Nullable Runnable runnable);

  /**
   * This is the shared empty holder while no server is selected.
   */
  public WebDeploymentCredentialsHolder getDeploymentCredentials() {
    return myDeploymentCredentials;
  }

  public void deploymentSelected() {
    useDeploymentSettings(myDeploymentConfigurationsCombo.getSelectedServer());
  }

  /**
   * Builds a holder from the server's id, name and file transfer credentials. For a null server it
   * uses the empty holder, and in that case the setup panel's visibility is left unchanged.
   */
  private void useDeploymentSettings(@Nullable WebServerConfig config) {
    if (config != null) {
      myDeploymentProjectLevelServerSetupPanel.setVisible(StringUtil.isNotEmpty(validateDeployment(config)));
      setDeploymentCredentials(new WebDeploymentCredentialsHolder(config.getId(), config.getName(), config.getFileTransferConfig().getCredentials()));
    }
    else {
      setDeploymentCredentials(DEPLOYMENT_EMPTY_CREDENTIALS);
    }
  }

  /**
   * The field is assigned before the hooks run, so a subclass calling getDeploymentCredentials
   * inside onDeploymentUpdated already sees the new holder.
   */
  private void setDeploymentCredentials(WebDeploymentCredentialsHolder deploymentCredentials) {
    myDeploymentCredentials = deploymentCredentials;
    onDeploymentUpdated(deploymentCredentials);
    updateCredentials(myDeploymentCredentials.getSshCredentials(), myDeploymentHostLabel, myDeploymentUrl, null);
  }

  /**
   * Creates the combo and both action links before the layout code places them.
   */
  protected void createUIComponents() {
    myDeploymentConfigurationsCombo = new WebServerCombo(true, -1, false);
    // Makes an application-level copy of the selected project-level server and selects it. The
    // original server stays.
    myDeploymentCreateAppLevelServerLink = new ActionLink("Create", new AnAction() {
      @Override
      public void actionPerformed(AnActionEvent e) {
        final WebDeploymentCredentialsHolder credentials = getDeploymentCredentials();
        final WebServersConfigManager instance = WebServersConfigManager.getInstance(myProject);
        final String webServerConfigId = credentials.getWebServerConfigId();
        WebServerConfig server = instance.findServer(webServerConfigId);
        // The link is shown only for a selected project-level server, which both assertions
        // expect.
        LOG.assertTrue(server != null, "Server with id " + webServerConfigId + " not found");
        LOG.assertTrue(server.isProjectLevel(), "App-level server with actions shown");
        WebServerConfig global = server.clone();
        // A new id keeps the copy apart from the original in the manager and in the publish
        // configuration.
        global.setId(WebServerConfig.getNextId());
        global.setIsProjectLevel(false);
        // For example, a server named prod becomes "Copy of project-level server 'prod'";
        // setUniqueName may alter it further if that name is taken.
        global.setName("Copy of project-level server '" + global.getName() + "'");
        instance.setUniqueName(global);

        // Excluded paths and path mappings are stored per server id, so they are copied from the
        // old id to the new one before the copy is added.
        PublishConfig publishConfig = PublishConfig.getInstance(myProject == null ? ProjectManager.getInstance().getDefaultProject() : myProject);
        final List<ExcludedPath> oldPaths = publishConfig.getExcludedPaths(server.getId());
        publishConfig.setExcludedPaths(global.getId(), oldPaths);
        final List<DeploymentPathMapping> oldMappings = publishConfig.getPathMappings(server.getId());
        publishConfig.setPathMappings(global.getId(), oldMappings);
        instance.addServer(global);
        // Selects the copy and publishes its credentials through deploymentSelected, which also
        // hides the setup panel because the copy is application-level.
        setupDeploymentCombo(global);
        deploymentSelected();
      }
    });

    // Turns the selected project-level server itself into an application-level one through the
    // manager and selects the returned config.
    myDeploymentMoveServerLink = new ActionLink("Move", new AnAction() {
      @Override
      public void actionPerformed(AnActionEvent e) {
        final WebDeploymentCredentialsHolder credentials = getDeploymentCredentials();
        final WebServersConfigManager instance = WebServersConfigManager.getInstance(myProject);
        WebServerConfig server = instance.findServer(credentials.getWebServerConfigId());
        LOG.assertTrue(server != null, "Server with id " + credentials.getWebServerConfigId() + " not found");
        LOG.assertTrue(server.isProjectLevel(), "App-level server with actions shown");
        WebServerConfig movedServer = instance.moveServer(server);
        setupDeploymentCombo(movedServer);
      }
    });
  }

  /**
   * Resets the combo to the given server, keyed by id and name, or to no selection for null. Only
   * for a non-null server does it recompute the setup panel's visibility.
   */
  private void setupDeploymentCombo(@Nullable final WebServerConfig configToSelect) {
    if (configToSelect == null) {
      myDeploymentConfigurationsCombo.reset(null);
    }
    else {
      myDeploymentConfigurationsCombo.reset(Pair.create(configToSelect.getId(), configToSelect.getName()));
      myDeploymentProjectLevelServerSetupPanel.setVisible(StringUtil.isNotEmpty(validateDeployment(configToSelect)));
    }
  }

  /**
   * Dialog-level check. It returns an error attached to the combo when nothing is selected or the
   * server fails validateDeployment, and null when the selection is usable.
   */
  @Nullable
  public ValidationInfo validate() {
    final WebServerConfig server = myDeploymentConfigurationsCombo.getSelectedServer();
    if (server == null) {
      return new ValidationInfo("Deployment configuration is not selected", myDeploymentConfigurationsCombo);
    }
    final String deploymentError = validateDeployment(server);
    if (StringUtil.isNotEmpty(deploymentError)) {
      return new ValidationInfo(deploymentError, myDeploymentConfigurationsCombo);
    }
    return null;
  }

  /**
   * Returns an error text for project-level servers and null otherwise. The "two links above" in
   * the text are the Create and Move links in the setup panel.
   */
  @Nullable
  public String validateDeployment(@NotNull WebServerConfig server) {
    if (server.isProjectLevel()) {
      return "Only application-level servers are currently supported. Please create one using any of the two links above.";
    }
    return null;
  }

  /**
   * Recomputes the setup panel's visibility from the current selection; with no selection it
   * leaves the panel as it is.
   */
  public void updateWarningPanel() {
      final WebServerConfig server = myDeploymentConfigurationsCombo.getSelectedServer();
      if (server != null) {
        final String error = validateDeployment(server);
        myDeploymentProjectLevelServerSetupPanel.setVisible(StringUtil.isNotEmpty(error));
      }
    }

  /**
   * Unlike validate, a missing selection yields null here; only a rejected server produces text.
   */
  public String getValidationError() {
    final WebServerConfig server = myDeploymentConfigurationsCombo.getSelectedServer();
    if (server != null) {
      return validateDeployment(server);
    }
    return null;
  }

  public JComponent getPreferredFocusedComponent() {
    return myDeploymentConfigurationsCombo;
  }

  /**
   * Builds the form's component tree.
   *
   * @noinspection ALL
   */
  private void $$$setupUI$$$() {
    createUIComponents();
    // Outer two-row grid; the deployment panel sits in row 0 and the vertical spacer in row 1
    // takes the extra height. getMainPanel returns the inner panel, so adding it to another
    // container takes it out of this one.
    final JPanel _panel1 = new JPanel();
    _panel1.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
    final JPanel _panel2 = new JPanel();
    // Four rows by three columns. Row 0 holds the no-server hint, row 1 the label and combo, row 2
    // the host label and URL, and row 3 the project-level setup panel.
    _panel2.setLayout(new GridLayoutManager(4, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
    myDeploymentPanel = _panel2;
    _panel1.add(myDeploymentPanel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
    final JLabel _label1 = new JLabel();
    myDeploymentConfigurationLabel = _label1;
    _label1.setText("Deployment configuration:");
    _label1.setDisplayedMnemonic('C');
    // Index 11 underlines the 'c' of "configuration", matching the 'C' mnemonic.
    _label1.setDisplayedMnemonicIndex(11);
    _panel2.add(_label1, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
    _panel2.add(myDeploymentConfigurationsCombo, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
    final JLabel _label2 = new JLabel();
    myDeploymentHostLabel = _label2;
    _label2.setText("Deployment Host URL:");
    _panel2.add(_label2, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
    final JPanel _panel3 = new JPanel();
    // Two cells: a 7-pixel-wide spacer in column 0 sets a gap before the URL label in column 1.
    _panel3.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
    _panel2.add(_panel3, new GridConstraints(2, 1, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
    final JLabel _label3 = new JLabel();
    myDeploymentUrl = _label3;
    _label3.setText("");
    _panel3.add(_label3, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
    final Spacer _spacer1 = new Spacer();
    _panel3.add(_spacer1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, 1, new Dimension(7, -1), null, new Dimension(7, -1), 0, false));
    final JPanel _panel4 = new JPanel();
    // Project-level setup panel: the explanation spans both columns of row 0, and row 1 holds the
    // action rows plus a growing spacer.
    _panel4.setLayout(new GridLayoutManager(2, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
    myDeploymentProjectLevelServerSetupPanel = _panel4;
    _panel2.add(_panel4, new GridConstraints(3, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
    final JBLabel _jBLabel1 = new JBLabel();
    myDeploymentLevelWarningLabel = _jBLabel1;
    _jBLabel1.setText("Remote SDK is an application-level entity, so it needs the deployment server to be application-level too. Which do you prefer?");
    _panel4.add(_jBLabel1, new GridConstraints(0, 0, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
    final JPanel _panel5 = new JPanel();
    _panel5.setLayout(new GridLayoutManager(3, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
    // Indent 1 shifts the action rows slightly right of the explanation text above.
    _panel4.add(_panel5, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 1, false));
    final JPanel _panel6 = new JPanel();
    _panel6.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
    _panel5.add(_panel6, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
    // The link was created in createUIComponents; here it only gets its text and its place next to
    // its describing label.
    final ActionLink _actionLink1 = myDeploymentCreateAppLevelServerLink;
    _actionLink1.setText("Create");
    _panel6.add(_actionLink1);
    final JBLabel _jBLabel2 = new JBLabel();
    myDeploymentCreateAppLevelLabel = _jBLabel2;
    _jBLabel2.setText("application level copy of this deployment server");
    _panel6.add(_jBLabel2);
    final JPanel _panel7 = new JPanel();
    _panel7.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
    _panel5.add(_panel7, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
    final ActionLink _actionLink2 = myDeploymentMoveServerLink;
    _actionLink2.setText("Move");
    _panel7.add(_actionLink2);
    final JBLabel _jBLabel3 = new JBLabel();
    myDeploymentMoveServerLabel = _jBLabel3;
    _jBLabel3.setText("this server to application level");
    _panel7.add(_jBLabel3);
    final JPanel _panel8 = new JPanel();
    _panel8.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
    myCustomActionPanel = _panel8;
    _panel5.add(_panel8, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
    final Spacer _spacer2 = new Spacer();
    _panel4.add(_spacer2, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null, 0, false));
    final JPanel _panel9 = new JPanel();
    // Holds the hint label and a growing spacer that keeps the label at its preferred width on the
    // left.
    _panel9.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
    myDeploymentWarningPanel = _panel9;
    _panel2.add(_panel9, new GridConstraints(0, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
    final JBLabel _jBLabel4 = new JBLabel();
    myDeploymentWarningLabel = _jBLabel4;
    _jBLabel4.setText("Create SFTP deployment server to configure connection credentials and path mappings.");
    _panel9.add(_jBLabel4, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
    final Spacer _spacer3 = new Spacer();
    _panel9.add(_spacer3, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null, 0, false));
    final Spacer _spacer4 = new Spacer();
    // Takes all spare vertical space so the form stays at the top of its container.
    _panel1.add(_spacer4, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 0, false));
  }
}
