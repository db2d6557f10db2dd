/*
 * Fetches the registry's whole index over HTTP, parses it as one JSON object, and returns the
 * sorted keys whose values are objects. A trailing slash is added to the registry when needed
 * before "-/all" is appended. Parse failures become IOExceptions, and the connection is always
 * disconnected.
 */
package com.jetbrains.nodejs.packages;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.intellij.javascript.nodejs.NodeSettings;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Lists the names of the packages that the configured npm registry holds ({@code GET <registry>/-/all}).
 */
public class NodePackageListProvider {
  private static final NodePackageListProvider INSTANCE = new NodePackageListProvider();

  @NotNull
  public static NodePackageListProvider getInstance() {
    return INSTANCE;
  }

  /**
   * Sorted by name. Fails when no registry is set in {@link NodeSettings#NPM_REGISTRY_PROPERTY}.
   */
  @NotNull
  public List<String> listAllRemotePackageNames() throws IOException {
    String registry = NodeSettings.getNpmRegistry();
    if (registry == null) {
      throw new IOException("No npm registry is set (system property " + NodeSettings.NPM_REGISTRY_PROPERTY + ")");
    }
    // A registry written as r or as r/ gives the same r/-/all address.
    HttpURLConnection connection = (HttpURLConnection)new URL((registry.endsWith("/") ? registry : registry + "/") + "-/all").openConnection();
    try (InputStream in = connection.getInputStream()) {
      // The whole body is read into memory and decoded as UTF-8 before parsing.
      JsonObject all = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
      List<String> names = new ArrayList<>();
      for (String key : all.keySet()) {
        // Entries whose value is not an object, such as a plain number, are left out.
        if (all.get(key).isJsonObject()) {
          names.add(key);
        }
      }
      // A null comparator sorts by String's natural order, which is case-sensitive.
      names.sort(null);
      return names;
    }
    catch (JsonParseException | IllegalStateException e) {
      throw new IOException("Unexpected package list from " + registry, e);
    }
    finally {
      connection.disconnect();
    }
  }
}
