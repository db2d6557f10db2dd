// Stand-in for the host IDE's UsageViewPresentation: the titles of a usage view.
package com.intellij.usages;

public class UsageViewPresentation {
  private String myTabText;
  private String myCodeUsagesString;

  /**
   * These three setters store nothing here, unlike the IDE's presentation.
   */
  public void setShowCancelButton(boolean showCancelButton) {
  }

  public void setTargetsNodeText(String text) {
  }

  public void setToolwindowTitle(String title) {
  }

  public void setCodeUsagesString(String text) {
    myCodeUsagesString = text;
  }

  public String getCodeUsagesString() {
    return myCodeUsagesString;
  }

  public void setTabText(String text) {
    myTabText = text;
  }

  public String getTabText() {
    return myTabText;
  }
}
