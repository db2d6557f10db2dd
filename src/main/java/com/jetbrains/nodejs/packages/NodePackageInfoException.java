/*
 * Carries npm's error summary as the message plus an optional detail, and renders both as escaped
 * HTML: a paragraph, then a preformatted block when there is detail.
 */
package com.jetbrains.nodejs.packages;

import com.intellij.openapi.util.text.StringUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * npm could not tell about a package: its error summary and detail.
 */
public class NodePackageInfoException extends Exception {
  private final String myDetail;

  public NodePackageInfoException(@NotNull String summary, @Nullable String detail) {
    super(summary);
    myDetail = detail;
  }

  @NotNull
  public String formatHtmlDescription() {
    String html = "<html><body><p>" + StringUtil.escapeXml(getMessage()) + "</p>";
    if (myDetail != null) {
      // pre keeps the detail's line breaks and spacing.
      html += "<pre>" + StringUtil.escapeXml(myDetail) + "</pre>";
    }
    return html + "</body></html>";
  }
}
