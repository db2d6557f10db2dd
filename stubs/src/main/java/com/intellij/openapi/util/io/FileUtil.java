// Stand-in for the host IDE's FileUtil: path and file helpers over java.io.
package com.intellij.openapi.util.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

public final class FileUtil {
  public static String toSystemIndependentName(String path) {
    return path.replace('\\', '/');
  }

  public static String toSystemDependentName(String path) {
    return path.replace('/', File.separatorChar).replace('\\', File.separatorChar);
  }

  public static boolean pathsEqual(String path1, String path2) {
    return path1 == null || path2 == null ? path1 == path2 : toSystemIndependentName(path1).equals(toSystemIndependentName(path2));
  }

  public static boolean isAbsolute(String path) {
    return new File(path).isAbsolute() || path.startsWith("/");
  }

  public static void writeToFile(File file, String text) throws IOException {
    File parent = file.getParentFile();
    if (parent != null) parent.mkdirs();
    Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
  }

  /** Deletes a file or a folder with everything in it; true when nothing is left. */
  public static boolean delete(File file) {
    if (file == null || !file.exists()) return true;
    try (Stream<Path> paths = Files.walk(file.toPath())) {
      paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
    }
    catch (IOException e) {
      return false;
    }
    return !file.exists();
  }

  public static File createTempDirectory(String prefix, String suffix, boolean deleteOnExit) throws IOException {
    // The suffix is ignored here, unlike the platform, which adds it to the folder name.
    File dir = Files.createTempDirectory(prefix).toFile();
    if (deleteOnExit) dir.deleteOnExit();
    return dir;
  }

  public static String loadFile(File file) throws IOException {
    return Files.readString(file.toPath(), StandardCharsets.UTF_8);
  }

  public static String getNameWithoutExtension(String name) {
    int dot = name.lastIndexOf('.');
    return dot < 0 ? name : name.substring(0, dot);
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

  /** Whether ancestor is the file or a folder above it; strict leaves out the file itself. */
  public static boolean isAncestor(File ancestor, File file, boolean strict) {
    for (File f = strict ? file.getAbsoluteFile().getParentFile() : file.getAbsoluteFile(); f != null; f = f.getParentFile()) {
      if (filesEqual(ancestor, f)) return true;
    }
    return false;
  }

  /** The path of file relative to base, with '/' separators; "." for base itself. */
  public static String getRelativePath(File base, File file) {
    String relative = base.getAbsoluteFile().toPath().normalize().relativize(file.getAbsoluteFile().toPath().normalize()).toString();
    return relative.isEmpty() ? "." : toSystemIndependentName(relative);
  }
}
