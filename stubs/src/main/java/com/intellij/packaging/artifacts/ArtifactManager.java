// Stand-in for the host IDE's ArtifactManager: the project's artifacts, as its project structure defines them.
package com.intellij.packaging.artifacts;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ArtifactManager {
  private static final Key<ArtifactManager> KEY = Key.create("ArtifactManager");
  private final List<Artifact> myArtifacts = new CopyOnWriteArrayList<>();

  public static ArtifactManager getInstance(Project project) {
    return project.putUserDataIfAbsent(KEY, new ArtifactManager());
  }

  /** Does the host's part: an artifact defined in the project structure. */
  public void addArtifact(Artifact artifact) {
    myArtifacts.add(artifact);
  }

  public Artifact[] getArtifacts() {
    return myArtifacts.toArray(new Artifact[0]);
  }
}
