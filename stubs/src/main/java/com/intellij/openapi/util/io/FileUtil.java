// Stand-in for the host IDE's file helpers over java.io and java.nio.
package com.intellij.openapi.util.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileUtil {
  public static String toSystemIndependentName(String path) {
    return path.replace('\\', '/');
  }

  public static String loadFile(File file) throws IOException {
    return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
  }

  public static void copy(InputStream in, OutputStream out) throws IOException {
    in.transferTo(out);
  }

  public static void setExecutableAttribute(String path, boolean executable) throws IOException {
    if (!new File(path).setExecutable(executable, false)) throw new IOException("Can not set executable attribute of " + path);
  }

  public static File createTempDirectory(File dir, String prefix, String suffix, boolean deleteOnExit) throws IOException {
    File file = Files.createTempDirectory(dir.toPath(), prefix + (suffix == null ? "" : suffix)).toFile();
    if (deleteOnExit) file.deleteOnExit();
    return file;
  }

  public static boolean filesEqual(File file1, File file2) {
    return file1.getAbsoluteFile().toPath().normalize().equals(file2.getAbsoluteFile().toPath().normalize());
  }

  /** Whether ancestor is file or a folder above it; strict leaves out the file itself. */
  public static boolean isAncestor(File ancestor, File file, boolean strict) {
    for (File f = strict ? file.getAbsoluteFile().getParentFile() : file.getAbsoluteFile(); f != null; f = f.getParentFile()) {
      if (filesEqual(ancestor, f)) return true;
    }
    return false;
  }
}
