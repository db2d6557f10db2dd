// Stand-in for the host IDE's FileTypeIndex: a walk of the project folder (hidden folders and node_modules skipped).
package com.intellij.psi.search;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.util.Condition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FileTypeIndex {
  public static Collection<VirtualFile> getFiles(FileType fileType, GlobalSearchScope scope) {
    return walk(scope, file -> file.getFileType() == fileType);
  }

  static List<VirtualFile> walk(GlobalSearchScope scope, Condition<VirtualFile> condition) {
    List<VirtualFile> result = new ArrayList<>();
    VirtualFile baseDir = scope.getProject().getBaseDir();
    if (baseDir != null) walk(baseDir, scope, condition, result);
    return result;
  }

  private static void walk(VirtualFile dir, GlobalSearchScope scope, Condition<VirtualFile> condition, List<VirtualFile> result) {
    for (VirtualFile child : dir.getChildren()) {
      if (child.isDirectory()) {
        // Never searched, even under allScope; IntelliJ's index also serves indexed library files.
        if (!child.getName().startsWith(".") && !child.getName().equals("node_modules")) walk(child, scope, condition, result);
      }
      else if (condition.value(child) && scope.contains(child)) {
        result.add(child);
      }
    }
  }
}
