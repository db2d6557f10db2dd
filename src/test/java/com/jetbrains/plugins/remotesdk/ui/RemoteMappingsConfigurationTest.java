/*
 * Tests the remote path mappings dialog built by RemoteMappingsConfiguration.Builder. It covers
 * mappings grouped by type, their one-line presentation, validation while rows are edited, and
 * what RemoteMappingsManager saves. DialogWrapper.setHeadlessUser installs a callback that acts as
 * the user on the dialog and returns whether OK was pressed. noUser clears it after each test so
 * no callback leaks into another test. The find, button, edit, onEdt and validation helpers come
 * from the statically imported RemoteSdkExample.
 */
package com.jetbrains.plugins.remotesdk.ui;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.remote.RemoteCredentialsHolder;
import com.intellij.util.PathMappingSettings.PathMapping;
import com.jetbrains.plugins.remotesdk.ui.RemoteMappingsConfiguration.Builder;
import com.jetbrains.plugins.remotesdk.ui.RemoteMappingsConfiguration.MappingType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JTable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static examples.RemoteSdkExample.*;
import static org.junit.jupiter.api.Assertions.*;

class RemoteMappingsConfigurationTest {
  private final Project myProject = new Project("/work/app");
  private final SshSdkData myData = new SshSdkData(new RemoteCredentialsHolder("127.0.0.1", 22, USER, PASSWORD));

  @AfterEach
  void noUser() {
    DialogWrapper.setHeadlessUser(null);
  }

  /** Rows added and edited in the dialog, empty and duplicate paths flagged, saved and summarised. */
  @Test
  void mappingsEditedValidatedSavedAndSummarised() throws Exception {
    Builder builder = new Builder(myProject, "node", "edited", myData)
      .withMappings(MappingType.USER_DEFINED, List.of(new PathMapping("/ignored", "/ignored")))
      .withMappings(MappingType.DEPLOYMENT, List.of(new PathMapping("/work/app", "/srv/app"), new PathMapping("/work/app/web", "/srv/www")))
      .setWithDisabling(true);
    // Local paths under the project base path /work/app are shown with a <Project root> prefix,
    // entries are joined by "; ", and the USER_DEFINED list passed in does not appear.
    assertEquals("<Project root>→/srv/app; <Project root>/web→/srv/www", builder.getPresentation());
    List<String> seen = new ArrayList<>();
    DialogWrapper.setHeadlessUser(dialog -> {
      JTable table = find(dialog.getCenterPanel(), JTable.class, t -> true);
      AbstractButton add = button(dialog.getCenterPanel(), "Add");
      // Add inserts an empty row, which disables OK with the empty-paths error until both paths
      // are filled.
      onEdt(add::doClick);
      seen.add(validation(dialog));
      edit(table, 0, "/tools", "/opt/tools");
      seen.add(validation(dialog));
      onEdt(add::doClick);
      // A second row with the same local path /tools triggers the duplicate error even though its
      // remote path differs.
      edit(table, 1, "/tools", "/opt/other");
      seen.add(validation(dialog));
      onEdt(() -> table.getSelectionModel().setSelectionInterval(1, 1));
      onEdt(button(dialog.getCenterPanel(), "Remove")::doClick);
      // Ticking column 2 on row 3 disables a deployment mapping; the saved disabled map below
      // shows it is /work/app/web.
      onEdt(() -> table.setValueAt(true, 3, 2));
      seen.add(validation(dialog));
      return true;
    });
    // Confirming returns the new presentation, which leaves out the disabled mapping.
    assertEquals("/tools→/opt/tools; <Project root>→/srv/app", builder.configureAndSelect());
    assertEquals(List.of("OK enabled false, error: Some paths are empty", "OK enabled true, error: null",
                         "OK enabled false, error: There are duplicate local user-defined paths", "OK enabled true, error: null"), seen);
    RemoteMappingsManager.Mappings saved = RemoteMappingsManager.getInstance(myProject).getForServer("node", "edited");
    // Only user-defined rows are saved as settings; deployment rows are kept apart, and the
    // disabled one is kept by its local path.
    assertEquals(List.of(new PathMapping("/tools", "/opt/tools")), saved.getSettings());
    assertEquals(Map.of("/work/app/web", "/srv/www"), saved.getDisabled());
    // A new builder given no user-defined mappings still shows /tools, read back from the manager
    // for the same server name pair.
    assertEquals("/tools→/opt/tools; <Project root>→/srv/app", new Builder(myProject, "node", "edited", myData)
      .withMappings(MappingType.DEPLOYMENT, List.of(new PathMapping("/work/app", "/srv/app"), new PathMapping("/work/app/web", "/srv/www")))
      .getPresentation());
  }

  /** With no fixed groups a new row goes last; with the type column it still edits, and outlines, the local path. */
  @Test
  void newRowAddedLastAndLocalPathColumnFollowsTypeColumn() throws Exception {
    RemoteMappingsManager manager = RemoteMappingsManager.getInstance(myProject);
    // Three saved mappings, two sharing the local path /a, so a duplicate is present from the
    // start.
    manager.setForServer(manager.create("node", "rows", List.of(new PathMapping("/a", "/ra"), new PathMapping("/b", "/rb"), new PathMapping("/a", "/rc"))));
    for (boolean withType : new boolean[]{false, true}) {
      // Showing the type column shifts the local path column from index 0 to 1.
      int local = withType ? 1 : 0;
      DialogWrapper.setHeadlessUser(dialog -> {
        JTable table = find(dialog.getCenterPanel(), JTable.class, t -> true);
        onEdt(button(dialog.getCenterPanel(), "Add")::doClick);
        // With no fixed groups the new row goes after the three existing ones, at index 3, and
        // editing starts in its local path cell.
        assertEquals(3, table.getEditingRow());
        assertEquals(local, table.getEditingColumn());
        assertEquals("/a", table.getValueAt(2, local));
        onEdt(() -> table.getCellEditor().cancelCellEditing());
        JComponent cell = (JComponent)table.prepareRenderer(table.getCellRenderer(0, local), 0, local);
        // Row 0's local cell, whose path /a recurs in row 2, is rendered with a border.
        assertNotNull(cell.getBorder());
        return false;
      });
      // The callback returns false, so the dialog counts as cancelled and configureAndSelect
      // returns null.
      assertNull(new Builder(myProject, "node", "rows", myData).setWithType(withType).configureAndSelect());
    }
  }

  /** A large mix of groups and project-root mappings, for which a comparator that breaks its contract fails the sort. */
  @Test
  void presentationSortsUserGroupsThenProjectRootFirst() throws Exception {
    // A fixed seed makes the mix the same on every run.
    Random random = new Random(39);
    Builder builder = new Builder(new Project("/p"), "node", "sort", myData);
    for (MappingType type : new MappingType[]{MappingType.DEPLOYMENT, MappingType.HELPERS}) {
      List<PathMapping> mappings = new ArrayList<>();
      // About one in three local paths is the project root /p and the rest are /d0 to /d99; remote
      // paths carry the type name and index.
      for (int i = 0; i < 32; i++) mappings.add(new PathMapping(random.nextInt(3) == 0 ? "/p" : "/d" + random.nextInt(100), "/" + type + i));
      builder.withMappings(type, mappings);
    }
    String[] shown = builder.getPresentation().split("; ");
    assertTrue(shown[0].startsWith("<Project root>→/DEPLOYMENT"));
    // Each group holds 32 entries, so HELPERS starts at index 32, and inside each group a
    // project-root mapping sorts first.
    assertTrue(shown[32].startsWith("<Project root>→/HELPERS"));
  }
}
