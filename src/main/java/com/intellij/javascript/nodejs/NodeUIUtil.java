/*
 * Static helpers for Node.js settings screens: a read-only interpreter path field with history and
 * a browse button, a panel that centers a grey label, and short-lived message balloons. In the
 * interpreter field's popup, NodeVersionsListCellRenderer shows each history path with its version
 * right-aligned. DelegatingCellRenderer keeps the field's original renderer for the editor cell.
 * The version renderer caches font metrics and the widest history entry, and it widens the field
 * when a version would not fit. balloonInfo moves itself onto the event dispatch thread when
 * called from another thread, then shows a balloon that fades out and is tied to the project's
 * lifetime.
 */
package com.intellij.javascript.nodejs;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.ui.popup.Balloon;
import com.intellij.openapi.ui.popup.BalloonBuilder;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.wm.ex.WindowManagerEx;
import com.intellij.openapi.wm.impl.IdeFrameImpl;
import com.intellij.ui.ColoredListCellRenderer;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.ui.TextFieldWithHistory;
import com.intellij.ui.awt.RelativePoint;
import com.intellij.ui.components.JBLabel;
import com.intellij.util.containers.Convertor;
import com.intellij.util.text.SemVer;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.ReadonlyFieldWithHistoryWithBrowseButton;
import com.intellij.util.ui.SwingHelper;
import com.intellij.util.ui.UIUtil;

import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Point;
import java.util.concurrent.TimeUnit;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NodeUIUtil {
  public static final String NODE_INTERPRETER_LABEL = "Node interpreter:";
  public static final String NODE_INTERPRETER_LABEL_WITH_MNEMONIC = "&Node interpreter:";
  public static final String NODE_INTERPRETER_LABEL_WITH_MNEMONIC_ESC = "\u001bNode interpreter:";

  private NodeUIUtil() {
  }

  @NotNull
  public static ReadonlyFieldWithHistoryWithBrowseButton createNodeInterpreterTextField(@Nullable Project project) {
    return createNodeInterpreterTextField(project, false);
  }

  @NotNull
  public static ReadonlyFieldWithHistoryWithBrowseButton createNodeInterpreterTextField(@Nullable final Project project, final boolean withRemote) {
    // The builder's field does all the work; the wrapper returned below only changes set,
    // converting local paths to platform separators while remote interpreter strings are stored
    // untouched.
    final ReadonlyFieldWithHistoryWithBrowseButton field = new ReadonlyFieldWithHistoryWithBrowseButton.Builder()
      .withActionListener((event, initialValue) -> {
        // The browse action opens the interpreter configuration starting from the field's current
        // value; when nothing is chosen the pair is null and null is handed back to the field.
        final Pair<String, SemVer> pair = NodeInterpretersView.configureAndSelect(project, withRemote, initialValue);
        if (pair != null) {
          return pair.getFirst();
        }
        return null;
      })
      .withHistoryProvider(
        () -> withRemote ? NodeDetectionUtil.listAllPossibleNodeInterpretersWithRemote() : NodeDetectionUtil.listAllPossibleNodeInterpretersPaths()
      )
      .withRenderer(new Convertor<TextFieldWithHistory, ListCellRenderer>() {
        @Override
        public ListCellRenderer convert(TextFieldWithHistory textFieldWithHistory) {
          final NodeVersionsListCellRenderer popupListCellRenderer = new NodeVersionsListCellRenderer(textFieldWithHistory);
          // The field's existing renderer is captured before being wrapped, so the editor cell
          // keeps its normal look and only popup rows show versions.
          return new DelegatingCellRenderer(textFieldWithHistory.getRenderer(), popupListCellRenderer);
        }
      }).build();
    return new ReadonlyFieldWithHistoryWithBrowseButton() {
      @Override
      public JComponent getComponent() {
        return field.getComponent();
      }

      @Override
      public void set(@NotNull String text) {
        if (!NodeLocalVersionsManager.isRemote(text))
          text = FileUtil.toSystemDependentName(text);
        field.set(text);
      }

      @NotNull
      @Override
      public String get() {
        return field.get();
      }

      @Override
      public void addListener(Runnable listener) {
        field.addListener(listener);
      }

      @Override
      public void setPreferredWidthToFitText() {
        field.setPreferredWidthToFitText();
      }
    };
  }

  /**
   * Glue on both sides of the label centers it horizontally in the row; the grey inactive color
   * and table background suit an empty-list placeholder.
   */
  public static JPanel wrapInCenteredPanel(String text) {
    final JBLabel comp = new JBLabel(text);
    comp.setForeground(UIUtil.getInactiveTextColor());
    final JPanel listPane = new JPanel();
    listPane.setLayout(new BoxLayout(listPane, BoxLayout.X_AXIS));
    listPane.add(Box.createHorizontalGlue());
    listPane.add(comp);
    listPane.setBackground(UIUtil.getTableBackground());
    listPane.add(Box.createHorizontalGlue());
    return listPane;
  }

  public static void balloonInfo(@NotNull final Project project,
                                 @NotNull final String message,
                                 @Nullable Point onScreen,
                                 @Nullable MessageType messageType) {
    // Balloons must be created on the event dispatch thread; other threads re-invoke this method
    // there, and ModalityState.any lets it run even while a modal dialog is open.
    if (!ApplicationManager.getApplication().isDispatchThread()) {
      ApplicationManager.getApplication().invokeLater(() -> balloonInfo(project, message, onScreen, messageType), ModalityState.any());
      return;
    }

    final Balloon balloon = createMessageBalloon(message, messageType, project);

    if (onScreen != null) {
      balloon.show(new RelativePoint(onScreen), Balloon.Position.below);
    } else {
      final IdeFrameImpl frame = WindowManagerEx.getInstanceEx().getFrame(project);
      // Without a screen point, the balloon sits 20 pixels in from the frame's top-right corner,
      // pointing right.
      balloon.show(new RelativePoint(frame, new Point(frame.getWidth() - 20, 20)), Balloon.Position.atRight);
    }
  }

  @NotNull
  private static Balloon createMessageBalloon(@NotNull String message, MessageType messageType, @NotNull Project project) {
    // A null type falls back to INFO for the icon and background.
    messageType = messageType == null ? MessageType.INFO : messageType;
    BalloonBuilder balloonBuilder = JBPopupFactory.getInstance().createHtmlTextBalloonBuilder(
      message, messageType.getDefaultIcon(), messageType.getPopupBackground(), null);
    // Fades after 3000 ms; registering with the project disposes the balloon when the project is
    // disposed if it is still open.
    balloonBuilder.setFadeoutTime(TimeUnit.SECONDS.toMillis(3));
    Balloon balloon = balloonBuilder.createBalloon();
    Disposer.register(project, balloon);
    return balloon;
  }

  private static class NodeVersionsListCellRenderer extends ColoredListCellRenderer<String> {

    private final TextFieldWithHistory myHistory;
    private final NodeJSRemoteInterpreterManager myRemoteInterpreterManager;
    /**
     * -1 until a width is applied; afterwards it records the largest width set, so the field only
     * ever grows.
     */
    private int myHistoryPreferredSize = -1;
    /**
     * Pixel width of the widest history entry, refreshed by calculateMaxWidth.
     */
    private Integer myMaxTextWidth;
    private FontMetrics myMetrics;
    private final NodeLocalVersionsManager myVersionsManager = NodeLocalVersionsManager.getInstance();

    private NodeVersionsListCellRenderer(@NotNull TextFieldWithHistory history) {
      myRemoteInterpreterManager = NodeJSRemoteInterpreterManager.getInstance();
      myHistory = history;
    }

    @Override
    protected void customizeCellRenderer(@NotNull JList list, String value, int index, boolean selected, boolean hasFocus) {
      // Index 0 begins a new pass over the popup, so metrics and the widest entry are refreshed
      // then and pick up history or font changes; the null check covers a first call at another
      // index.
      if (index == 0 || myMetrics == null) {
        calculateMaxWidth();
      }

      if (value != null) {
        append(value, SimpleTextAttributes.REGULAR_ATTRIBUTES, 0, SwingConstants.LEFT);
        String versionText = versionText(value);

        if (versionText != null) {
          // The version's right edge is the widest path plus the version with two spaces of
          // padding, but never less than the text editor's width: widest path 200 px, version 40
          // px and editor 220 px give 240, and the popup width becomes 240 plus 6 scaled pixels.
          int versionWidth = myMetrics.stringWidth("  " + versionText);
          int versionEnd = Math.max(versionWidth + myMaxTextWidth, myHistory.getTextEditor().getWidth());
          append(versionText, SimpleTextAttributes.GRAY_ATTRIBUTES, versionEnd, SwingConstants.RIGHT);
          updatePopupWidth(versionEnd + JBUI.scale(6));
        }
      }
    }

    private void updatePopupWidth(int popupWidth) {
      // Widths are only applied when larger than both the last applied width and the current
      // width, so repeated rows never shrink the field or set the same width again.
      if (myHistoryPreferredSize < popupWidth && myHistory.getSize().width < popupWidth) {
        myHistoryPreferredSize = popupWidth;
        SwingHelper.setPreferredWidth(myHistory, popupWidth);
      }
    }

    @Nullable
    private String versionText(@NotNull String path) {
      // Remote paths use the remote manager's cached version when that manager exists; otherwise,
      // and for local paths, the local version manager is asked, and null means no version text is
      // drawn.
      if (NodeLocalVersionsManager.isRemote(path) && myRemoteInterpreterManager != null) {
        SemVer version = myRemoteInterpreterManager.getNodeVersionCached(path);
        return version != null ? version.getRawVersion() : null;
      }

      SemVer version = myVersionsManager.getVersion(path);
      return version != null ? version.getRawVersion() : null;
    }

    private void calculateMaxWidth() {
      // Metrics come from the renderer's own font, so widths match how the rows are drawn.
      myMetrics = getFontMetrics(getFont());

      int max = 0;
      for (String line : myHistory.getHistory()) {
        max = Math.max(max, myMetrics.stringWidth(line));
      }

      myMaxTextWidth = max;
    }
  }

  // Uses the original renderer for the field itself (index -1) and the version renderer for popup items
  private static class DelegatingCellRenderer implements ListCellRenderer {
    private final ListCellRenderer myOriginalCellRenderer;
    private final ListCellRenderer myPopupCellRenderer;

    public DelegatingCellRenderer(@NotNull ListCellRenderer originalCellRenderer, @NotNull ListCellRenderer popupCellRenderer) {
      myOriginalCellRenderer = originalCellRenderer;
      myPopupCellRenderer = popupCellRenderer;
    }

    @Override
    public Component getListCellRendererComponent(JList list,
                                                  Object value,
                                                  int index,
                                                  boolean isSelected,
                                                  boolean cellHasFocus) {
      final ListCellRenderer cellRenderer = index == -1 ? myOriginalCellRenderer : myPopupCellRenderer;
      return cellRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    }
  }
}
