// Stand-in for the host IDE's DialogBuilder: a DialogWrapper put together from a center panel and settings.
package com.intellij.openapi.ui;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

public class DialogBuilder {
  private final List<Disposable> myDisposables = new ArrayList<>();
  private JComponent myCenterPanel;
  private final DialogWrapper myDialog = new DialogWrapper() {
    @Override
    protected JComponent createCenterPanel() {
      return myCenterPanel;
    }

    @Override
    protected void dispose() {
      myDisposables.forEach(Disposer::dispose);
    }
  };

  public void setTitle(String title) {
    myDialog.setTitle(title);
  }

  public void setCenterPanel(JComponent panel) {
    myCenterPanel = panel;
  }

  /** The host keeps the dialog's size under this key; here it is ignored. */
  public void setDimensionServiceKey(String key) {
  }

  /**
   * Ignored here; the platform focuses this component when the dialog opens.
   */
  public void setPreferredFocusComponent(JComponent component) {
  }

  /**
   * Ignored here; the platform ties the help button to this id.
   */
  public void setHelpId(String helpId) {
  }

  public void addDisposable(Disposable disposable) {
    myDisposables.add(disposable);
  }

  public void setOkActionEnabled(boolean enabled) {
    myDialog.setOKActionEnabled(enabled);
  }

  public void setErrorText(String text) {
    myDialog.setErrorText(text);
  }

  public boolean showAndGet() {
    myDialog.init();
    return myDialog.showAndGet();
  }
}
