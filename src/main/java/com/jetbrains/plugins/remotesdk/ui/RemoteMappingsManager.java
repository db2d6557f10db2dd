/*
 * Keeps a registry of path mapping sets for each project, keyed by the pair of prefix and server
 * id. create only builds a Mappings object, and nothing is stored until setForServer puts it under
 * its own prefix and server id, replacing any earlier set for that key. getForServer returns null
 * when nothing was stored for the pair.
 */
package com.jetbrains.plugins.remotesdk.ui;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.util.PathMappingSettings.PathMapping;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The user's path mappings of a project's remote SDKs, one set per prefix (the SDK kind) and
 * deployment server id, with the fixed mappings the user turned off.
 */
public class RemoteMappingsManager {
  /**
   * A concurrent map, so lookups and replacements from different threads need no outer lock.
   */
  private final Map<Pair<String, String>, Mappings> myMappings = new ConcurrentHashMap<>();

  public static RemoteMappingsManager getInstance(@NotNull Project project) {
    // One instance per project, provided by the project's service container.
    return project.getService(RemoteMappingsManager.class);
  }

  @Nullable
  public Mappings getForServer(@NotNull String prefix, @NotNull String serverId) {
    return myMappings.get(Pair.create(prefix, serverId));
  }

  @NotNull
  public Mappings create(@NotNull String prefix, @NotNull String serverId, @NotNull List<PathMapping> settings) {
    return new Mappings(prefix, serverId, settings);
  }

  public void setForServer(@NotNull Mappings mappings) {
    myMappings.put(Pair.create(mappings.myPrefix, mappings.myServerId), mappings);
  }

  public static class Mappings {
    private final String myPrefix;
    private final String myServerId;
    private final List<PathMapping> mySettings;
    /**
     * Empty until setDisabled; the map passed in is kept as given, not copied.
     */
    private Map<String, String> myDisabled = Collections.emptyMap();

    private Mappings(String prefix, String serverId, List<PathMapping> settings) {
      myPrefix = prefix;
      myServerId = serverId;
      // The settings list is copied, so later changes to the caller's list do not reach these
      // mappings.
      mySettings = new ArrayList<>(settings);
    }

    public List<PathMapping> getSettings() {
      return mySettings;
    }

    /** Local root to remote root of each fixed mapping turned off. */
    public Map<String, String> getDisabled() {
      return myDisabled;
    }

    public void setDisabled(@NotNull Map<String, String> disabled) {
      myDisabled = disabled;
    }
  }
}
