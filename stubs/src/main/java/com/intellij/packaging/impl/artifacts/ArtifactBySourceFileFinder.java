// Stand-in for the host IDE's ArtifactBySourceFileFinder: the artifacts whose root folder holds a file.
package com.intellij.packaging.impl.artifacts;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.packaging.artifacts.Artifact;
import com.intellij.packaging.artifacts.ArtifactManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ArtifactBySourceFileFinder {
  private final Project myProject;

  private ArtifactBySourceFileFinder(Project project) {
    myProject = project;
  }

  public static ArtifactBySourceFileFinder getInstance(Project project) {
    return new ArtifactBySourceFileFinder(project);
  }

  public Collection<? extends Artifact> findArtifacts(VirtualFile sourceFile) {
    List<Artifact> result = new ArrayList<>();
    for (Artifact artifact : ArtifactManager.getInstance(myProject).getArtifacts()) {
      // Only files under the root folder count; the platform also finds files the artifact's
      // layout copies in one by one.
      if (sourceFile.getPath().startsWith(artifact.getRoot().getPath() + "/")) result.add(artifact);
    }
    return result;
  }
}
