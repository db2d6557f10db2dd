/*
 * Immutable holder of four UI strings for a linter's config-file chooser: the title and
 * description of the option to search for the config, the title of the browse dialog, and a footer
 * given as HTML. Nothing checks them, so a null passes straight through to its getter.
 */
package com.intellij.lang.javascript.linter.ui;

/**
 * The texts of a linter's config-file chooser.
 */
public class JSLinterConfigFileTexts {
  private final String mySearchOptionTitle;
  private final String mySearchOptionDescription;
  private final String myConfigFileBrowseDialogTitle;
  private final String myFooterHtmlDescription;

  public JSLinterConfigFileTexts(String searchOptionTitle, String searchOptionDescription, String configFileBrowseDialogTitle,
                                 String footerHtmlDescription) {
    mySearchOptionTitle = searchOptionTitle;
    mySearchOptionDescription = searchOptionDescription;
    myConfigFileBrowseDialogTitle = configFileBrowseDialogTitle;
    myFooterHtmlDescription = footerHtmlDescription;
  }

  public String getSearchOptionTitle() {
    return mySearchOptionTitle;
  }

  public String getSearchOptionDescription() {
    return mySearchOptionDescription;
  }

  public String getConfigFileBrowseDialogTitle() {
    return myConfigFileBrowseDialogTitle;
  }

  public String getFooterHtmlDescription() {
    return myFooterHtmlDescription;
  }
}
