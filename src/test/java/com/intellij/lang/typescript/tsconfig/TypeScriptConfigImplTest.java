/*
 * Checks which files `TypeScriptConfigImpl.accept` takes, given config text and a `tsconfig.json`
 * at the root of a temp folder. The `file` helper creates a path with its folders when missing and
 * returns it as a virtual file, so every file the tests ask about exists on disk.
 */
package com.intellij.lang.typescript.tsconfig;

import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/** Which files a tsconfig accepts: "files", "include" less "exclude", and the defaults. */
class TypeScriptConfigImplTest {
  @TempDir
  Path dir;

  private VirtualFile file(String path) throws IOException {
    Path file = dir.resolve(path);
    Files.createDirectories(file.getParent());
    // An existing file is left as it is, so the same path can be requested more than once, as
    // `tsconfig.json` is on every `config` call.
    if (!Files.exists(file)) Files.writeString(file, "");
    return LocalFileSystem.getInstance().findFileByIoFile(file.toFile());
  }

  private TypeScriptConfig config(String text) throws IOException {
    return new TypeScriptConfigImpl(file("tsconfig.json"), text);
  }

  @Test
  void includeFolderLessExcludeAndListedFiles() throws IOException {
    TypeScriptConfig config = config("{// comment\n \"files\": [\"./extra/x.ts\"], \"include\": [\"src\", \"lib/*.ts\"], \"exclude\": [\"src/gen\"]}");
    assertTrue(config.accept(file("src/a.ts")));
    assertTrue(config.accept(file("src/deep/b.tsx")));
    assertTrue(config.accept(file("lib/c.ts")));
    assertTrue(config.accept(file("extra/x.ts")));
    assertFalse(config.accept(file("src/gen/d.ts")));
    assertFalse(config.accept(file("lib/deep/e.ts")));
    assertFalse(config.accept(file("extra/y.ts")));
    assertFalse(config.accept(file("src/f.js")));
  }

  @Test
  void defaultsTakeAllButLibraryFoldersAndOutDir() throws IOException {
    // With no `files` or `include`, every file under the config's folder is taken. `allowJs`
    // admits `.js` files, and `node_modules` and the `outDir` are left out. With no
    // `compileOnSave` key, compile-on-save is false.
    TypeScriptConfig config = config("{\"compilerOptions\": {\"outDir\": \"out\", \"allowJs\": true}}");
    assertTrue(config.accept(file("a.ts")));
    assertTrue(config.accept(file("sub/b.js")));
    assertFalse(config.accept(file("node_modules/m/index.ts")));
    assertFalse(config.accept(file("out/a.ts")));
    assertFalse(config.isCompileOnSave());
  }
}
