// Stand-in for the host IDE's FileIncludeManager: the including files are found by reading the project's TypeScript files for /// <reference path="..."/>.
package com.intellij.psi.impl.include;

import com.intellij.lang.javascript.TypeScriptFileType;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.FileTypeIndex;
import com.intellij.psi.search.GlobalSearchScope;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileIncludeManager {
  private static final Pattern REFERENCE = Pattern.compile("^///\\s*<reference\\s+path\\s*=\\s*[\"']([^\"']+)[\"']", Pattern.MULTILINE);
  private final Project myProject;

  public FileIncludeManager(Project project) {
    myProject = project;
  }

  public static FileIncludeManager getManager(Project project) {
    return project.getService(FileIncludeManager.class);
  }

  /**
   * compileTimeOnly is ignored, and only TypeScript reference comments count, where IntelliJ asks
   * every registered include provider.
   */
  public VirtualFile[] getIncludingFiles(VirtualFile file, boolean compileTimeOnly) {
    List<VirtualFile> result = new ArrayList<>();
    for (VirtualFile candidate : FileTypeIndex.getFiles(TypeScriptFileType.INSTANCE, GlobalSearchScope.projectScope(myProject))) {
      Document document = FileDocumentManager.getInstance().getDocument(candidate);
      if (document == null) continue;
      Matcher matcher = REFERENCE.matcher(document.getText());
      while (matcher.find()) {
        VirtualFile target = candidate.getParent().findFileByRelativePath(matcher.group(1));
        if (file.equals(target)) {
          result.add(candidate);
          break;
        }
      }
    }
    return result.toArray(new VirtualFile[0]);
  }
}
