/*
 * Builds and shows a dialog for editing the local-to-remote path mappings stored for one prefix
 * and server id. The nested Builder loads the stored user-defined mappings and merges them with
 * fixed, read-only mapping groups supplied by callers. It wraps each mapping in a MappingWrapper
 * that carries its type and a disabled flag. configureAndSelect builds the table component, shows
 * it in a DialogBuilder, and on OK writes the user-defined rows and the disabled fixed rows back
 * to the mappings manager, then returns a one-line summary. While the dialog is open, a repeating
 * Swing alarm revalidates the table, marks empty or duplicate user paths, and reports the result
 * through a callback that enables or disables OK.
 */
package com.jetbrains.plugins.remotesdk.ui;

import com.intellij.execution.ExecutionException;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogBuilder;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.wm.IdeFocusManager;
import com.intellij.remote.RemoteCredentials;
import com.intellij.remote.RemoteSdkAdditionalData;
import com.intellij.remote.RemoteSdkCredentials;
import com.intellij.remote.ext.CredentialsTypeEx;
import com.intellij.ui.AnActionButton;
import com.intellij.ui.AnActionButtonRunnable;
import com.intellij.ui.AnActionButtonUpdater;
import com.intellij.ui.BooleanTableCellEditor;
import com.intellij.ui.BooleanTableCellRenderer;
import com.intellij.ui.ColoredTableCellRenderer;
import com.intellij.ui.JBColor;
import com.intellij.ui.SimpleColoredRenderer;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.ui.ToolbarDecorator;
import com.intellij.util.Alarm;
import com.intellij.util.Consumer;
import com.intellij.util.PairConsumer;
import com.intellij.util.PathMappingSettings.PathMapping;
import com.intellij.util.ui.ChangesTrackingTableView;
import com.intellij.util.ui.ColumnInfo;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.ListTableModel;
import com.intellij.util.ui.LocalPathCellEditor;
import com.intellij.util.ui.UIUtil;
import com.jetbrains.plugins.remotesdk.RemoteSdkUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RemoteMappingsConfiguration {
  /**
   * Column index of the local path: 1 when the icon column comes first, otherwise 0. Validation,
   * the add action and the renderer use it to find local-path cells.
   */
  private final int myLocalIndex;
  private static final int REMOTE_INDEX = 1;
  private static final int DISABLED = 2;
  /**
   * Delay in milliseconds between the repeated validation passes scheduled by
   * createValidateRequest.
   */
  public static final int VALIDATION_INTERVAL = 300;

  /**
   * Orders wrappers by local root, ignoring case when the file system is case-insensitive.
   */
  public static final Comparator<MappingWrapper> LOCAL_PATH_COMPARATOR =
    (o1, o2) -> StringUtil.compare(o1.getMapping().getLocalRoot(), o2.getMapping().getLocalRoot(), !SystemInfo.isFileSystemCaseSensitive);

  private ChangesTrackingTableView<MappingWrapper> myTable;
  @NotNull
  private final Project myProject;
  /**
   * When null, the remote path column supplies no custom editor, so no remote file chooser is
   * offered.
   */
  @Nullable
  private final RemoteCredentials myCredentials;
  private final boolean myWithDisabling;
  private final boolean myWithType;
  private ToolbarDecorator myToolbarDecorator;
  private JPanel myPanel;
  /**
   * Result of the latest validateTable pass. It becomes false as soon as any cell value changes
   * and returns to true only when a later pass finds no problem.
   */
  private boolean myValidatedOk;
  private Consumer<Boolean> myValidationCallback;
  /**
   * Local paths found on more than one user-defined row in the last pass. The renderer draws a red
   * border around local cells whose path is in this set.
   */
  private final Set<String> myDuplicateUserLocalPaths;
  /**
   * Message for the reported problem of the last pass, or null when every row passed.
   */
  private String myErrorText;

  public static final String HELP_ID = "remote.mappings";


  /**
   * Collects the inputs for one mapping dialog. The stored mappings and the sort order are fixed
   * in the constructor, while the fixed groups and display options are added through the fluent
   * setters before configureAndSelect or a presentation method is called.
   */
  public static class Builder {
    @NotNull
    private final Project myProject;
    @NotNull
    private final String myPrefix;
    @NotNull
    private final String myServerId;
    @NotNull
    private final RemoteSdkAdditionalData mySdkAdditionalData;
    @Nullable
    private final RemoteMappingsManager.Mappings myMappings;
    /**
     * Fixed mapping groups keyed by type. Because this is a HashMap, groups appear in the map's
     * iteration order, not in the order they were added.
     */
    private final Map<MappingType, List<PathMapping>> myMappingsByType;
    private boolean myWithDisabling;
    private boolean myWithType;
    private final Comparator<MappingWrapper> myMappingsComparator;
    private String myTooltipText;
    private JComponent myDescriptionComponent;

    public Builder(@NotNull Project project, @NotNull String prefix, @NotNull String serverId, @NotNull RemoteSdkAdditionalData sdkAdditionalData) {
      myProject = project;
      myPrefix = prefix;
      myServerId = serverId;
      mySdkAdditionalData = sdkAdditionalData;
      // This may be null when nothing is stored for this prefix and server id; convertToWrappers
      // then yields no user rows and treats nothing as disabled.
      myMappings = RemoteMappingsManager.getInstance(myProject).getForServer(myPrefix, myServerId);
      myMappingsByType = new HashMap<>();
      // The comparator captures the project base path once, at construction.
      myMappingsComparator = createMappingsComparator();
    }

    public Builder withMappings(@NotNull MappingType type, @NotNull List<PathMapping> mappings) {
      // User-defined rows come only from the stored settings, so a USER_DEFINED list passed here
      // is ignored.
      if (MappingType.USER_DEFINED.equals(type)) return this;
      myMappingsByType.put(type, mappings);
      return this;
    }

    public Builder withDescriptionComponent(@NotNull JComponent component) {
      myDescriptionComponent = component;
      return this;
    }

    public Builder setWithDisabling(boolean withDisabling) {
      myWithDisabling = withDisabling;
      return this;
    }

    public Builder setWithType(boolean withType) {
      myWithType = withType;
      return this;
    }

    @Nullable
    public String getPresentation() throws ExecutionException {
      // The summary is built from wrappers without header rows.
      return getPresentation(convertToWrappers(false));
    }

    @Nullable
    public String getPresentation(@NotNull Collection<MappingWrapper> mappings) throws ExecutionException {
      if (!mappings.isEmpty()) {
        // Sorting a copy leaves the caller's collection in its original order.
        final List<MappingWrapper> list = new ArrayList<MappingWrapper>(mappings);
        Collections.sort(list, myMappingsComparator);
        StringBuilder sb = new StringBuilder();
        for (MappingWrapper mw : list) {
          if (!mw.isDisabled() && !MappingType.HEADER.equals(mw.getType())) {
            if (sb.length() > 0) sb.append("; ");
            sb.append(present(mw.getMapping(), "<Project root>"));
          }
        }
        if (sb.length() > 0) return sb.toString();
        return "(Everything disabled)";
      }
      return null;
    }

    @NotNull
    private Comparator<MappingWrapper> createMappingsComparator() {
      final Comparator<MappingWrapper> baseComparator =
        (o1, o2) -> FileUtil.toSystemIndependentName(o1.getMapping().getLocalRoot())
                      .compareTo(FileUtil.toSystemIndependentName(o2.getMapping().getLocalRoot()));
      if (myProject.getBasePath() == null) return baseComparator;
      final File projectFile = new File(myProject.getBasePath());
      return (o1, o2) -> {
        if (!o1.getType().equals(o2.getType())) {
          return o1.getType().compareTo(o2.getType());
        }
        boolean root1 = FileUtil.filesEqual(projectFile, new File(o1.getMapping().getLocalRoot()));
        // When exactly one of the two rows is the project root, that row sorts first.
        if (root1 != FileUtil.filesEqual(projectFile, new File(o2.getMapping().getLocalRoot()))) return root1 ? -1 : 1;
        return baseComparator.compare(o1, o2);
      };
    }

    /**
     * Builds markup text on first use and caches it, so later changes to the mappings do not show.
     * Header rows become bold group titles, and the angle brackets in the root label are written
     * as entities.
     */
    public String getTooltipText() {
      if (myTooltipText == null) {
        final List<MappingWrapper> wrappers = new ArrayList<MappingWrapper>(convertToWrappers(true));
        final StringBuilder sb = new StringBuilder();
        wrappers.forEach(mw -> {
          if (!mw.isDisabled()) {
            if (sb.length() > 0) sb.append("\n");
            if (MappingType.HEADER.equals(mw.getType())) {
              // A header that follows earlier text gets a second newline, which separates groups
              // with a blank line.
              if (sb.length() > 0) sb.append("\n");
              sb.append("<b>").append(mw.getMapping().getLocalRoot()).append("</b>");
              // Returning from the lambda skips to the next wrapper.
              return;
            }
            sb.append(present(mw.getMapping(), "&lt;Project root&gt;"));
          }
        });
        myTooltipText = sb.toString();
      }
      return myTooltipText;
    }

    /**
     * Formats one mapping as local, then the right-arrow symbol, then remote. A local root inside
     * the project base, or equal to it because the ancestor check is non-strict, is shown relative
     * to the projectRoot label. With base /p, local /p/src gives projectRoot + "/src", and local
     * /p itself gives projectRoot alone.
     */
    private String present(PathMapping pathMapping, @NotNull String projectRoot) {
      if (myProject.getBasePath() == null) {
        return pathMapping.getLocalRoot() + UIUtil.rightArrow() + pathMapping.getRemoteRoot();
      }
      final File projectBaseDir = new File(myProject.getBasePath());
      final File localFile = new File(pathMapping.getLocalRoot());
      if (FileUtil.isAncestor(projectBaseDir, localFile, false)) {
        String relative = FileUtil.getRelativePath(projectBaseDir, localFile);
        if (relative != null) {
          if (!relative.startsWith("./") && (!".".equals(relative))) {
            if (!relative.startsWith("/")) {
              relative = "/" + relative;
            }
          } else {
            // Drops the leading dot, so "." becomes empty and "./src" becomes "/src".
            relative = relative.substring(1);
          }
          return projectRoot + relative + UIUtil.rightArrow() + pathMapping.getRemoteRoot();
        }
      }
      return pathMapping.getLocalRoot() + UIUtil.rightArrow() + pathMapping.getRemoteRoot();
    }

    /**
     * Shows the modal editor. It returns null on Cancel; otherwise it saves the edits and returns
     * the summary of the final rows. An interrupted credential lookup is rethrown as
     * ExecutionException.
     */
    public String configureAndSelect() throws ExecutionException {
      final List<MappingWrapper> list = convertToWrappers(true);
      // The dialog disposes this object when it closes, and the validation alarm is bound to it,
      // so the repeating validation stops with the dialog.
      final Disposable disposable = new Disposable() {
        @Override
        public void dispose() {
        }
      };
      RemoteSdkCredentials data = null;
      // Credentials are fetched unless the connection type is a CredentialsTypeEx that declines
      // remote credentials; without them the remote column has no chooser.
      if (!(mySdkAdditionalData.getRemoteConnectionType() instanceof CredentialsTypeEx) ||
          ((CredentialsTypeEx)mySdkAdditionalData.getRemoteConnectionType()).useRemoteCredentials()) {
        try {
          data = mySdkAdditionalData.getRemoteSdkCredentials(myProject, true);
        }
        catch (InterruptedException e) {
          throw new ExecutionException(e);
        }
      }
      RemoteMappingsConfiguration configuration =
        new RemoteMappingsConfiguration(myProject, list, data, myWithDisabling, myWithType, disposable);

      DialogBuilder builder = new DialogBuilder();
      builder.setTitle("Edit Project Path Mappings");

      JPanel wrapperPanel = new JPanel(new BorderLayout());
      wrapperPanel.add(configuration.getPanel(), BorderLayout.CENTER);

      JPanel panel = new JPanel(new BorderLayout());
      // The optional description sits at the bottom right, below the table.
      wrapperPanel.add(panel, BorderLayout.SOUTH);
      if (myDescriptionComponent != null) {
        panel.add(myDescriptionComponent, BorderLayout.EAST);
        myDescriptionComponent.setAlignmentX(Component.RIGHT_ALIGNMENT);
      }

      builder.setCenterPanel(wrapperPanel);

      // Dialog size is remembered under the class name.
      builder.setDimensionServiceKey(RemoteMappingsConfiguration.class.getName());
      builder.setPreferredFocusComponent(configuration.myTable);
      builder.addDisposable(disposable);
      builder.setHelpId(HELP_ID);
      // Each validation pass sets the OK button state and the error text, so OK stays disabled
      // while any user row is blank or duplicated.
      configuration.setValidationCallback(ok -> {
        builder.setOkActionEnabled(ok);
        builder.setErrorText(configuration.getErrorText());
      });

      if (!builder.showAndGet()) {
        return null;
      }
      final ListTableModel<MappingWrapper> model = configuration.myTable.getListTableModel();
      final List<PathMapping> settings = new ArrayList<PathMapping>();
      final Map<String, String> disabled = new HashMap<String, String>();
      // Only user-defined rows are saved as settings. Fixed rows are saved only when disabled, as
      // a local-to-remote map, so two disabled rows with the same local root keep only the last
      // one. Header rows are never disabled and are skipped.
      for (MappingWrapper wrapper : model.getItems()) {
        if (MappingType.USER_DEFINED.equals(wrapper.getType())) {
          settings.add(wrapper.getMapping());
        } else if (wrapper.isDisabled()) {
          disabled.put(wrapper.getMapping().getLocalRoot(), wrapper.getMapping().getRemoteRoot());
        }
      }
      final RemoteMappingsManager.Mappings mappings =
        RemoteMappingsManager.getInstance(myProject)
          .create(myPrefix, myServerId, settings.isEmpty() ? Collections.<PathMapping>emptyList() : settings);
      if (! disabled.isEmpty()) {
        mappings.setDisabled(disabled);
      }
      RemoteMappingsManager.getInstance(myProject).setForServer(mappings);
      // The model still holds the header rows, which getPresentation skips.
      return getPresentation(model.getItems());
    }

    @NotNull
    private List<MappingWrapper> convertToWrappers(boolean withHeaders) {
      final Map<String, String> disabled = myMappings == null ? Collections.<String, String>emptyMap() : myMappings.getDisabled();
      final List<MappingWrapper> list = new ArrayList<MappingWrapper>();
      final PairConsumer<MappingType, PathMapping> adder = (type, pathMapping) -> {
        MappingWrapper wrapper = new MappingWrapper(type, pathMapping);
        wrapper.setDisabled(Comparing.equal(disabled.get(pathMapping.getLocalRoot()), pathMapping.getRemoteRoot()));
        list.add(wrapper);
      };

      // first, custom
      if (myMappings != null) {
        for (PathMapping mapping : myMappings.getSettings()) {
          adder.consume(MappingType.USER_DEFINED, mapping);
        }
      }

      // then fixed - as headers
      for (Map.Entry<MappingType, List<PathMapping>> entry : myMappingsByType.entrySet()) {
        final MappingType type = entry.getKey();
        final List<PathMapping> val = entry.getValue();
        if (!val.isEmpty()) {
          if (withHeaders) {
            // Header rows bypass the adder, so they are never marked disabled.
            list.add(new MappingWrapper(MappingType.HEADER,
                                        new PathMapping(type.getTooltip(), "")));
          }
          for (PathMapping mapping : val) {
            adder.consume(type, mapping);
          }
        }
      }

      return list;
    }
  }


  /**
   * The list is copied into the model, but the wrappers and their PathMapping objects are shared,
   * so table edits change the caller's objects. Validation starts as true, so isValidatedOk
   * reports true before the first pass. All fields are set before createUI, which reads the flags
   * to build the columns.
   */
  public RemoteMappingsConfiguration(@NotNull Project project,
                                     @NotNull List<MappingWrapper> data,
                                     @Nullable RemoteCredentials credentials,
                                     boolean withDisabling,
                                     boolean withType,
                                     @NotNull Disposable disposable) {
    myValidatedOk = true;
    myProject = project;
    myCredentials = credentials;
    myWithDisabling = withDisabling;
    myWithType = withType;
    myLocalIndex = withType ? 1 : 0;
    myDuplicateUserLocalPaths = new HashSet<>();
    createUI(data, disposable);
  }

  public void setValidationCallback(Consumer<Boolean> validationCallback) {
    myValidationCallback = validationCallback;
  }

  /**
   * Checks only user-defined rows. A blank local or remote path is an error, and a local path seen
   * on an earlier row is recorded as a duplicate. The empty-path message wins over the duplicate
   * message whatever the row order, because the duplicate text is written only while no error
   * exists yet.
   */
  private void validateTable() {
    final ListTableModel<MappingWrapper> model = myTable.getListTableModel();
    final List<MappingWrapper> items = new ArrayList<MappingWrapper>(model.getItems());
    boolean editing = false;
    int editingRow = -1;
    String editingValue = null;
    if (myTable.isEditing()) {
      // The flag is true only for edits in the local column. When another column of a row is being
      // edited, that editor's value is used as the row's remote text, so errors follow uncommitted
      // typing.
      editing = myTable.getEditingColumn() == myLocalIndex;
      editingRow = myTable.getEditingRow();
      final Object value = myTable.getCellEditor() == null ? null : myTable.getCellEditor().getCellEditorValue();
      // Non-string editor values count as null.
      editingValue = (value instanceof String) ? (String) value : null;
    }
    final Set<String> userLocalPaths = new HashSet<String>();
    // The duplicate set is rebuilt on every pass, and the renderer reads it during the repaint
    // below.
    myDuplicateUserLocalPaths.clear();
    myErrorText = null;

    boolean validated = true;
    for (int i = 0; i < items.size(); i++) {
      final MappingWrapper wrapper = items.get(i);
      if (MappingType.USER_DEFINED.equals(wrapper.getType())) {
        final String localText = editing && (editingRow == i) ? editingValue : wrapper.getMapping().getLocalRoot();
        final String remoteText = (! editing) && (editingRow == i) ? editingValue : wrapper.getMapping().getRemoteRoot();
        if (StringUtil.isEmptyOrSpaces(localText) || StringUtil.isEmptyOrSpaces(remoteText)) {
          validated = false;
          myErrorText = "Some paths are empty";
        }
        // Only later occurrences are added here, but since the renderer tests by path, every row
        // with that path gets the red border.
        if (userLocalPaths.contains(localText)) {
          myDuplicateUserLocalPaths.add(localText);
          if (validated) {
            myErrorText = "There are duplicate local user-defined paths";
          }
          validated = false;
        }
        userLocalPaths.add(localText);
      }
    }
    // Repainting makes the borders match the new duplicate set.
    myTable.revalidate();
    myTable.repaint();
    myValidatedOk = validated;
    // The callback fires on every pass, even when the result did not change.
    if (myValidationCallback != null) {
      myValidationCallback.consume(myValidatedOk);
    }
  }

  public boolean isValidatedOk() {
    return myValidatedOk;
  }

  public String getErrorText() {
    return myErrorText;
  }

  private void createUI(List<MappingWrapper> data, @NotNull final Disposable disposable) {
    myTable = new ChangesTrackingTableView<MappingWrapper>() {
      @Override
      protected void onCellValueChanged(int row, int column, Object value) {
        // A changed cell counts as unvalidated until the next pass runs.
        myValidatedOk = false;
      }

      @Override
      protected void onEditingStopped() {
        // nothing
      }
    };

    myTable.setShowGrid(false);
    myTable.setIntercellSpacing(JBUI.emptySize());

    // Rows are tall enough for both the warning icon and a text field editor, plus 2 pixels.
    myTable.setRowHeight(Math.max(UIUtil.getBalloonWarningIcon().getIconHeight() + 2, new JTextField().getPreferredSize().height + 2));

    final ListTableModel<MappingWrapper> model = new ListTableModel<MappingWrapper>(createColumns(), new ArrayList<MappingWrapper>(data));
    // Sorting is off so that header rows stay above their groups and the add action's row index
    // stays meaningful.
    model.setSortable(false);
    myTable.setModelAndUpdateColumns(model);

    myToolbarDecorator = ToolbarDecorator.createDecorator(myTable).setAddAction(new AnActionButtonRunnable() {
      @Override
      public void run(AnActionButton button) {
        // New user rows go just before the first header, keeping all user-defined rows above the
        // fixed groups. With no header, the row is added at the end.
        final ListTableModel<MappingWrapper> model = myTable.getListTableModel();
        // find first header
        int newRow = model.getRowCount();

        for (int i = 0; i < model.getRowCount(); i++) {
          if (MappingType.HEADER.equals(model.getRowValue(i).getType())) {
            newRow = i;
            break;
          }
        }

        // The new row starts with null paths, which validation reports as empty.
        model.insertRow(newRow, new MappingWrapper(MappingType.USER_DEFINED, new PathMapping(null, null)));
        myTable.getSelectionModel().setSelectionInterval(newRow, newRow);
        // Opens the local cell's editor and focuses it so the user can type the path at once.
        myTable.editCellAt(newRow, myLocalIndex);
        final Component component =
          myTable.getCellEditor(newRow,myLocalIndex).getTableCellEditorComponent(myTable, "", true, newRow, myLocalIndex);
        IdeFocusManager.getInstance(myProject).requestFocus(component, true);

        // Validating at once disables OK for the blank new row without waiting for the alarm.
        validateTable();
      }
    }).setRemoveActionUpdater(new AnActionButtonUpdater() {
      @Override
      public boolean isEnabled(AnActionEvent e) {
        // Remove is enabled only when every selected row is user-defined, so fixed and header rows
        // cannot be deleted.
        final List<MappingWrapper> mappings = myTable.getSelectedObjects();
        if (mappings.isEmpty()) return false;
        for (MappingWrapper wrapper : mappings) {
          if (!MappingType.USER_DEFINED.equals(wrapper.getType())) return false;
        }
        return true;
      }
    }).disableUpDownActions();

    myPanel = myToolbarDecorator.createPanel();

    // Requests run on the Swing thread, and any modality state lets them fire while the modal
    // dialog is open. Disposing the given disposable cancels the alarm.
    final Alarm validationAlarm = new Alarm(Alarm.ThreadToUse.SWING_THREAD, disposable);
    validationAlarm.addRequest(createValidateRequest(validationAlarm), VALIDATION_INTERVAL, ModalityState.any());
  }

  /**
   * Each run validates and then schedules the next run, which forms a loop every
   * VALIDATION_INTERVAL ms until the alarm is disposed.
   */
  private Runnable createValidateRequest(final Alarm validationAlarm) {
    return () -> {
      validateTable();
      validationAlarm.addRequest(createValidateRequest(validationAlarm), VALIDATION_INTERVAL, ModalityState.any());
    };
  }

  public JPanel getPanel() {
    return myPanel;
  }

  /**
   * The optional icon column comes first, then local and remote, and the Disabled column comes
   * last when disabling is allowed; myLocalIndex assumes this layout.
   */
  private ColumnInfo[] createColumns() {
    if (!myWithDisabling && !myWithType) {
      return new ColumnInfo[] { createLocalPathColumn(), createRemotePathColumn() };
    }
    if (!myWithDisabling) {
      return new ColumnInfo[] {createIconColumn(), createLocalPathColumn(), createRemotePathColumn()};
    }
    if (!myWithType) {
      return new ColumnInfo[] { createLocalPathColumn(), createRemotePathColumn(),createDisabledColumn() };
    }
    return new ColumnInfo[] { createIconColumn(), createLocalPathColumn(), createRemotePathColumn(),
                              createDisabledColumn() };
  }

  /**
   * User-defined rows always show false here and cannot be toggled. Header rows show their flag,
   * which is false, and are not editable. setValue ignores user-defined rows.
   */
  private ColumnInfo createDisabledColumn() {
    return new ColumnInfo<MappingWrapper, Boolean>("Disabled") {
      @Nullable
      @Override
      public Boolean valueOf(MappingWrapper mappingWrapper) {
        return !MappingType.USER_DEFINED.equals(mappingWrapper.getType()) && (mappingWrapper.isDisabled());
      }

      @Override
      public boolean isCellEditable(MappingWrapper mappingWrapper) {
        return !MappingType.USER_DEFINED.equals(mappingWrapper.getType()) && !MappingType.HEADER.equals(mappingWrapper.getType());
      }

      @Override
      public void setValue(MappingWrapper mappingWrapper, Boolean b) {
        if (!MappingType.USER_DEFINED.equals(mappingWrapper.getType())) {
          mappingWrapper.setDisabled(b);
        }
      }

      @Nullable
      @Override
      public TableCellEditor getEditor(MappingWrapper mappingWrapper) {
        return new BooleanTableCellEditor(false);
      }

      @Nullable
      @Override
      public TableCellRenderer getRenderer(MappingWrapper mappingWrapper) {
        return new BooleanTableCellRenderer();
      }
    };
  }

  private ColumnInfo createIconColumn() {
    // The column has a blank title. Its value is the row type's icon, which is null for headers,
    // and the renderer then leaves the cell empty.
    return new ColumnInfo<MappingWrapper, Object>(" ") {
      private ColoredTableCellRenderer myRenderer = new ColoredTableCellRenderer() {
        @Override
        protected void customizeCellRenderer(JTable table, @Nullable Object value, boolean selected, boolean hasFocus, int row, int column) {
          if (value instanceof Icon) {
            setIcon(((Icon) value));
          }
        }
      };

      @Nullable
      @Override
      public Object valueOf(MappingWrapper mappingWrapper) {
        return mappingWrapper.getType().getIcon();
      }

      @Override
      public int getWidth(JTable table) {
        // The width fits the warning icon plus 2 pixels, matching the row height logic.
        return UIUtil.getBalloonWarningIcon().getIconWidth() + 2;
      }

      @Nullable
      @Override
      public TableCellRenderer getRenderer(MappingWrapper mappingWrapper) {
        return myRenderer;
      }
    };
  }

  @NotNull
  private ColumnInfo<MappingWrapper, String> createRemotePathColumn() {
    return new ColumnInfo<MappingWrapper, String>("Remote Path") {
      // Compares remote roots case-sensitively.
      private Comparator<MappingWrapper> myComparator = (o1, o2) -> StringUtil.compare(o1.getMapping().getRemoteRoot(), o2.getMapping().getRemoteRoot(), false);

      @Override
      @Nullable
      public String valueOf(MappingWrapper pathMapping) {
        return pathMapping.getMapping().getRemoteRoot();
      }

      @Override
      public boolean isCellEditable(MappingWrapper pathMapping) {
        // Only user-defined rows have editable paths.
        return MappingType.USER_DEFINED.equals(pathMapping.myType);
      }

      @Override
      public void setValue(MappingWrapper pathMapping, String value) {
        pathMapping.getMapping().setRemoteRoot(value);
      }

      @Nullable
      @Override
      public TableCellEditor getEditor(MappingWrapper pathMapping) {
        if (myCredentials == null) {
          return null;
        }
        // Keeps the path cell editor's text field but replaces its browse action with a remote
        // file chooser. A blank choice leaves the current text unchanged.
        return new LocalPathCellEditor() {
          @Override
          protected ActionListener createActionListener(JTable table) {
            return new ActionListener() {
              @Override
              public void actionPerformed(ActionEvent e) {
                final String remotePath =
                  RemoteSdkUtil.chooseRemoteFile(myProject, myCredentials, false);
                if (!StringUtil.isEmptyOrSpaces(remotePath)) {
                  myComponent.getChildComponent().setText(remotePath);
                }
              }
            };
          }
        };
      }

      @Nullable
      @Override
      public TableCellRenderer getRenderer(MappingWrapper mappingWrapper) {
        return new MyTableCellRenderer();
      }

      @Nullable
      @Override
      public Comparator<MappingWrapper> getComparator() {
        return myComparator;
      }
    };
  }

  @NotNull
  private ColumnInfo<MappingWrapper, String> createLocalPathColumn() {
    return new ColumnInfo<MappingWrapper, String>("Local Path") {
      private Comparator<MappingWrapper> myComparator = LOCAL_PATH_COMPARATOR;

      @Nullable
      @Override
      public String valueOf(MappingWrapper pathMapping) {
        return pathMapping.getMapping().getLocalRoot();
      }

      @Override
      public boolean isCellEditable(MappingWrapper pathMapping) {
        return MappingType.USER_DEFINED.equals(pathMapping.myType);
      }

      @Override
      public void setValue(MappingWrapper pathMapping, String value) {
        pathMapping.getMapping().setLocalRoot(value);
      }

      @Nullable
      @Override
      public TableCellEditor getEditor(MappingWrapper pathMapping) {
        // The editor offers a local file chooser titled "Choose local path".
        return new LocalPathCellEditor("Choose local path", myProject);
      }

      @Nullable
      @Override
      public Comparator<MappingWrapper> getComparator() {
        return myComparator;
      }

      @Nullable
      @Override
      public TableCellRenderer getRenderer(MappingWrapper mappingWrapper) {
        return new MyTableCellRenderer();
      }
    };
  }

  /**
   * Pairs a mapping with its type and a mutable disabled flag. The disabled flag is what the
   * Disabled column edits and what gets persisted.
   */
  private static class MappingWrapper {
    private final MappingType myType;
    private final PathMapping myMapping;
    private boolean myIsDisabled;

    public MappingWrapper(MappingType type, PathMapping mapping) {
      myType = type;
      myMapping = mapping;
      myIsDisabled = false;
    }

    public boolean isDisabled() {
      return myIsDisabled;
    }

    public void setDisabled(boolean isDisabled) {
      myIsDisabled = isDisabled;
    }

    public MappingType getType() {
      return myType;
    }

    public PathMapping getMapping() {
      return myMapping;
    }

    /**
     * Equality uses the type and the mapping only, so toggling the disabled flag does not change
     * equality or the hash code.
     */
    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      MappingWrapper wrapper = (MappingWrapper)o;

      if (myType != wrapper.myType) return false;
      if (myMapping != null ? !myMapping.equals(wrapper.myMapping) : wrapper.myMapping != null) return false;

      return true;
    }

    @Override
    public int hashCode() {
      int result = myType != null ? myType.hashCode() : 0;
      result = 31 * result + (myMapping != null ? myMapping.hashCode() : 0);
      return result;
    }
  }

  /**
   * Declaration order matters, because the Builder comparator orders rows by it: USER_DEFINED
   * first and HEADER last. The tooltip text is also the label of a group's header row. User rows
   * get a writable icon, and the fixed groups get a read-only icon.
   */
  public enum MappingType {
    USER_DEFINED(AllIcons.Ide.Readwrite, "User-defined"),
    REPLICATED_FOLDER(AllIcons.Ide.Readonly, "Shared folders from Vagrantfile:"),
    DEPLOYMENT(AllIcons.Ide.Readonly, "From deployment configuration:"),
    SYS_PATH(AllIcons.Ide.Readonly, "sys.path"),
    SKELETONS(AllIcons.Ide.Readonly, "Skeletons"),
    HELPERS(AllIcons.Ide.Readonly,"Helpers"),

    /**
     * Headers have no icon, so their icon cell stays blank.
     */
    HEADER(null, "Header");

    @Nullable
    private final Icon myIcon;
    @Nullable
    private final String myTooltip;

    MappingType() {
      myIcon = null;
      myTooltip = null;
    }

    MappingType(@Nullable final Icon icon, @Nullable final String tooltip) {
      myIcon = icon;
      myTooltip = tooltip;
    }

    @Nullable
    public Icon getIcon() {
      return myIcon;
    }

    @Nullable
    public String getTooltip() {
      return myTooltip;
    }
  }

  /**
   * Renders path cells. User-defined rows get the table background and a red border when their
   * local path is duplicated. Other rows get the label background without a focus border, and
   * header text is bold.
   */
  private class MyTableCellRenderer extends SimpleColoredRenderer implements TableCellRenderer {
    @Override
    protected boolean shouldPaintBackground() {
      return true;
    }

    protected SimpleTextAttributes modifyAttributes(SimpleTextAttributes textAttributes) {
      return textAttributes;
    }

    @Override
    public Component getTableCellRendererComponent(JTable jTable, Object value, boolean selected, boolean focus, int row, int column) {
      // Clears any border left from an earlier call before deciding on a new one.
      setBorder(null);

      // Null values, such as the paths of a new blank row, are drawn as an empty cell.
      if (value == null) {
        return this;
      }

      // Sorting is off, so the view row is also the model row.
      final MappingWrapper mappingWrapper = myTable.getListTableModel().getRowValue(row);
      if (mappingWrapper == null || MappingType.USER_DEFINED.equals(mappingWrapper.getType())) {
        setBackground(UIUtil.getTableBackground());

        if ((column == myLocalIndex) && (mappingWrapper != null)) {
          if (myDuplicateUserLocalPaths.contains(StringUtil.notNullize(mappingWrapper.getMapping().getLocalRoot()))) {
            setBorder(BorderFactory.createLineBorder(JBColor.RED));
          }
        }
      } else {
        setBackground(UIUtil.getLabelBackground());
        setPaintFocusBorder(false);
      }
      if ((mappingWrapper != null) && MappingType.HEADER.equals(mappingWrapper.getType())) {
        append(value.toString(), SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES);
      } else {
        append(value.toString(), SimpleTextAttributes.REGULAR_ATTRIBUTES);
      }

      return this;
    }
  }
}
