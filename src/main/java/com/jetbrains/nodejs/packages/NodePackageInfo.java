/*
 * Wraps the JSON object from npm view and reads fields on demand: the name, the versions (an array
 * or a single string), the latest dist-tag, and an HTML summary with escaped values. Nothing is
 * cached, so every call reads the object again.
 */
package com.jetbrains.nodejs.packages;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.intellij.openapi.util.text.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the registry tells of a package ({@code npm view <name> --json}).
 */
public class NodePackageInfo {
  private final JsonObject myInfo;

  public NodePackageInfo(@NotNull JsonObject info) {
    myInfo = info;
  }

  @NotNull
  public String getName() {
    return myInfo.get("name").getAsString();
  }

  /**
   * The published versions, oldest first.
   */
  @NotNull
  public List<String> getVersions() {
    List<String> versions = new ArrayList<>();
    // Handles both shapes: ["1.0.0","1.1.0"] gives two entries, a lone "2.0.0" gives one, and a
    // missing field gives an empty list.
    JsonElement element = myInfo.get("versions");
    if (element != null && element.isJsonArray()) {
      element.getAsJsonArray().forEach(v -> versions.add(v.getAsString()));
    }
    else if (element != null) {
      versions.add(element.getAsString());
    }
    return versions;
  }

  /**
   * The version the "latest" tag points at.
   */
  @Nullable
  public String getLatestVersion() {
    JsonObject tags = myInfo.getAsJsonObject("dist-tags");
    // Null when there is no dist-tags object or it has no latest entry.
    return tags != null && tags.has("latest") ? tags.get("latest").getAsString() : null;
  }

  @NotNull
  public String formatHtmlDescription() {
    StringBuilder html = new StringBuilder("<html><body>");
    // Values are XML-escaped, so characters such as < or & in a name cannot break the HTML.
    html.append("<b>").append(StringUtil.escapeXml(getName())).append("</b>");
    // The empty label shows the description bare, with no prefix.
    appendField(html, "description", "");
    appendField(html, "version", "Latest version: ");
    appendField(html, "license", "License: ");
    appendField(html, "homepage", "Homepage: ");
    return html.append("</body></html>").toString();
  }

  private void appendField(StringBuilder html, String key, String label) {
    JsonElement value = myInfo.get(key);
    // Only primitive values are shown; a field holding an object or array is skipped.
    if (value != null && value.isJsonPrimitive()) {
      html.append("<p>").append(label).append(StringUtil.escapeXml(value.getAsString())).append("</p>");
    }
  }
}
