// Stand-in for the host IDE's WolfTheProblemSolver: records the problems reported per file.
package com.intellij.problems;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WolfTheProblemSolver {
  private final Map<VirtualFile, List<Problem>> myProblems = new ConcurrentHashMap<>();

  public static WolfTheProblemSolver getInstance(Project project) {
    return project.getService(WolfTheProblemSolver.class);
  }

  public void reportProblems(VirtualFile file, Collection<Problem> problems) {
    if (problems.isEmpty()) myProblems.remove(file);
    else myProblems.put(file, new ArrayList<>(problems));
  }

  public void clearProblems(VirtualFile file) {
    myProblems.remove(file);
  }

  public boolean isProblemFile(VirtualFile file) {
    return myProblems.containsKey(file);
  }

}
