/*
 * Tests `TaskOptions` on its own: the file type derived from the extension setting, the search
 * scope built from that type and the scope name, the default output settings, and `createCopy`
 * together with `equals` and `hashCode`.
 */
package com.intellij.plugins.watcher.model;

import com.intellij.openapi.fileTypes.UnknownFileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.plugins.watcher.problems.FwOutputSettings;
import com.intellij.plugins.watcher.util.TaskUtils;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.tools.FilterInfo;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/** A task definition's file type, scope, output settings, copy and equality. */
class TaskOptionsTest {
  @TempDir Path dir;

  private static TaskOptions withExtension(String extension) {
    TaskOptions task = new TaskOptions();
    task.setFileExtension(extension);
    return task;
  }

  @Test
  void fileTypeComesFromTheFirstExtensionOrATypeName() {
    // Only the first ";"-separated entry counts, so "ts;tsx" gives TypeScript. A full type name
    // such as "javascript" is matched as well.
    assertEquals("TypeScript", withExtension("ts;tsx").getFileType().getName());
    assertEquals("JavaScript", withExtension("javascript").getFileType().getName());
    assertSame(TaskUtils.FAKE_ANY_FILE_TYPE, withExtension("*").getFileType());
    // ";ts" has an empty first entry, so it gives the unknown type, just as an empty setting does.
    assertSame(UnknownFileType.INSTANCE, withExtension(";ts").getFileType());
    assertSame(UnknownFileType.INSTANCE, withExtension("").getFileType());
    assertSame(FwOutputSettings.DEFAULT, withExtension("ts").getOutputSettings());
  }

  @Test
  void scopeHoldsProjectFilesOfTheTaskFileType() throws Exception {
    // The project is rooted at the "project" subfolder, so `c.ts` directly under the temp folder
    // lies outside it.
    Project project = new Project(dir.resolve("project").toString());
    VirtualFile inside = file(dir.resolve("project/src/a.ts"));
    VirtualFile otherType = file(dir.resolve("project/b.js"));
    VirtualFile outside = file(dir.resolve("c.ts"));
    GlobalSearchScope scope = withExtension("ts").getFileScope(project);
    assertTrue(scope.contains(inside));
    assertFalse(scope.contains(otherType));
    assertFalse(scope.contains(outside));
    assertTrue(withExtension("*").getFileScope(project).contains(otherType));
    TaskOptions everywhere = withExtension("ts");
    everywhere.setScopeName("All Places");
    // The "All Places" scope also reaches files outside the project.
    assertTrue(everywhere.getFileScope(project).contains(outside));
    // An extension with no known type matches no file.
    assertFalse(withExtension("xyz").getFileScope(project).contains(inside));
  }

  private static VirtualFile file(Path path) throws Exception {
    Files.createDirectories(path.getParent());
    // The file is created empty, or emptied if it already exists.
    Files.writeString(path, "");
    return LocalFileSystem.getInstance().findFileByIoFile(path.toFile());
  }

  @Test
  void copyIsEqualAndOwnsItsFilters() {
    TaskOptions task = withExtension("ts");
    task.setName("tsc");
    task.setProgram("C:\\tools\\tsc.cmd");
    task.setArguments("$FilePath$");
    task.setOutputFilters(new FilterInfo[]{new FilterInfo("$FILE_PATH$:$LINE$", "f", "")});
    TaskOptions copy = task.createCopy();
    // The copy's program path comes back with forward slashes in place of backslashes.
    assertEquals("C:/tools/tsc.cmd", copy.getProgram());
    assertEquals(task, copy);
    assertEquals(task.hashCode(), copy.hashCode());
    // The copy holds its own filter objects, though they compare equal to the originals.
    assertNotSame(task.getOutputFilters()[0], copy.getOutputFilters()[0]);
    copy.setOutputFromStdout(true);
    // `outputFromStdout` takes part in equality, so changing it on the copy alone makes the two
    // unequal.
    assertNotEquals(task, copy);
  }
}
