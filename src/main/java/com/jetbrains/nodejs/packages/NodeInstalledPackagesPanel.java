/*
 * Shows a read-only three-column table in a Swing panel. updatePackages clears the table, loads
 * the service's installed packages on a pooled thread, and fills the rows on the UI thread. The
 * volatile myService field marks the current request: every callback compares it with the service
 * it was started for and drops stale results, so fast switching never mixes rows from two
 * services. Load errors go to the shared notification panel, and latest versions, when the service
 * supports them, arrive later one row at a time.
 */
package com.jetbrains.nodejs.packages;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.util.CatchingConsumer;
import com.intellij.webcore.packaging.InstalledPackage;
import com.intellij.webcore.packaging.PackageManagementService;
import com.intellij.webcore.packaging.PackageManagementServiceEx;
import com.intellij.webcore.packaging.PackagesNotificationPanel;

import java.awt.BorderLayout;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The table of a package manager's installed packages with their versions and latest versions,
 * loaded in the background each time the manager changes.
 */
public class NodeInstalledPackagesPanel extends JPanel {
  private final PackagesNotificationPanel myNotificationPanel;
  /**
   * Columns are name, installed version and latest version; cells are never editable, which keeps
   * the table read-only.
   */
  private final DefaultTableModel myModel = new DefaultTableModel(new Object[]{"Package", "Version", "Latest"}, 0) {
    @Override
    public boolean isCellEditable(int row, int column) {
      return false;
    }
  };
  /**
   * Written by updatePackages and read in later callbacks to tell whether their result still
   * belongs to the current service.
   */
  private volatile PackageManagementService myService;

  public NodeInstalledPackagesPanel(@NotNull Project project, @NotNull PackagesNotificationPanel notificationPanel, boolean singleDialog) {
    super(new BorderLayout());
    myNotificationPanel = notificationPanel;
    // The scroll pane also displays the column headers.
    add(new JScrollPane(new JTable(myModel)), BorderLayout.CENTER);
  }

  /**
   * Shows the service's packages; a null service leaves the table empty.
   */
  public void updatePackages(@Nullable PackageManagementService service) {
    myService = service;
    // Cleared at once so the old rows do not linger while the new list loads.
    myModel.setRowCount(0);
    // Hides any error from a previous load.
    myNotificationPanel.hide();
    if (service == null) {
      return;
    }
    ApplicationManager.getApplication().executeOnPooledThread(() -> {
      try {
        // getInstalledPackages may block or throw, which is why it runs off the UI thread.
        List<InstalledPackage> packages = new ArrayList<>(service.getInstalledPackages());
        // Table changes happen back on the UI thread, where the staleness check is done.
        ApplicationManager.getApplication().invokeLater(() -> showPackages(service, packages));
      }
      catch (IOException e) {
        ApplicationManager.getApplication().invokeLater(() -> {
          // An error from a service that has since been replaced is ignored.
          if (myService == service) {
            myNotificationPanel.showError(e.getMessage());
          }
        });
      }
    });
  }

  private void showPackages(@NotNull PackageManagementService service, @NotNull List<InstalledPackage> packages) {
    // A load that finishes after a switch of service adds nothing.
    if (myService != service) {
      return;
    }
    for (InstalledPackage pkg : packages) {
      // The latest column stays null until a fetch fills it.
      myModel.addRow(new Object[]{pkg.getName(), pkg.getVersion(), null});
    }
    if (service instanceof PackageManagementServiceEx) {
      // Rows were cleared and then added in list order, so list index row is also the table row of
      // that package.
      for (int row = 0; row < packages.size(); row++) {
        ((PackageManagementServiceEx)service).fetchLatestVersion(packages.get(row), latestVersionSetter(service, row));
      }
    }
  }

  /**
   * Each setter is bound to one table row and to the service that was current when it was made.
   */
  private CatchingConsumer<String, Exception> latestVersionSetter(@NotNull PackageManagementService service, int row) {
    return new CatchingConsumer<String, Exception>() {
      @Override
      public void consume(String latest) {
        set(latest != null ? latest : "");
      }

      @Override
      public void consume(Exception e) {
        set("?");
      }

      private void set(String text) {
        ApplicationManager.getApplication().invokeLater(() -> {
          // Writes only while the same service is current, since the row index would otherwise
          // point into a different list.
          if (myService == service) {
            myModel.setValueAt(text, row, 2);
          }
        });
      }
    };
  }
}
