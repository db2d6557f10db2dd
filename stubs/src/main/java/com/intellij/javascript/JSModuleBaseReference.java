// Stand-in for the JavaScript plug-in's module reference: the string of an import or require() resolved to a file as
// node and TypeScript resolve it (a path with the usual extensions or index file, else a package in node_modules above).
package com.intellij.javascript;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReference;

import java.io.IOException;

public class JSModuleBaseReference implements PsiReference {
  private static final String[] TS_EXTENSIONS = {".ts", ".tsx", ".d.ts", ".js", ".jsx", ".json"};
  private static final String[] JS_EXTENSIONS = {".js", ".jsx", ".mjs", ".cjs", ".json"};
  private final PsiElement myElement;

  /** The reference of a string literal naming a module. */
  public JSModuleBaseReference(PsiElement literal) {
    myElement = literal;
  }

  @Override
  public PsiElement getElement() {
    return myElement;
  }

  @Override
  public TextRange getRangeInElement() {
    return new TextRange(1, Math.max(1, myElement.getTextLength() - 1));
  }

  @Override
  public String getCanonicalText() {
    return StringUtil.unquoteString(myElement.getText());
  }

  /** The file the module name stands for, or null. */
  @Override
  public PsiElement resolve() {
    PsiFile file = myElement.getContainingFile();
    VirtualFile virtualFile = file == null ? null : file.getOriginalFile().getVirtualFile();
    if (virtualFile == null) return null;
    VirtualFile target = resolveModule(virtualFile.getParent(), getCanonicalText(), DialectDetector.isTypeScript(myElement));
    return target == null ? null : PsiManager.getInstance(myElement.getProject()).findFile(target);
  }

  @Override
  public boolean isReferenceTo(PsiElement element) {
    return element != null && element.equals(resolve());
  }

  public static VirtualFile resolveModule(VirtualFile dir, String name, boolean typeScript) {
    if (name.startsWith("/")) return resolvePath(LocalFileSystem.getInstance().findFileByPath("/"), name.substring(1), typeScript);
    if (name.startsWith("./") || name.startsWith("../")) return resolvePath(dir, name, typeScript);
    for (VirtualFile parent = dir; parent != null; parent = parent.getParent()) {
      VirtualFile modules = parent.findChild("node_modules");
      VirtualFile found = modules == null ? null : resolvePath(modules, name, typeScript);
      if (found != null) return found;
    }
    return null;
  }

  /** The file of the path under the base: itself, with an extension, or as a package folder. */
  private static VirtualFile resolvePath(VirtualFile base, String path, boolean typeScript) {
    if (base == null) return null;
    VirtualFile exact = path.isEmpty() ? base : base.findFileByRelativePath(path);
    if (exact != null && !exact.isDirectory()) return exact;
    for (String extension : typeScript ? TS_EXTENSIONS : JS_EXTENSIONS) {
      VirtualFile file = base.findFileByRelativePath(path + extension);
      if (file != null && !file.isDirectory()) return file;
    }
    return exact == null ? null : resolvePackage(exact, typeScript);
  }

  /** A package folder's entry: package.json's types (TypeScript) or main, else its index file. */
  public static VirtualFile resolvePackage(VirtualFile dir, boolean typeScript) {
    VirtualFile packageJson = dir.findChild("package.json");
    if (packageJson != null) {
      try {
        JsonElement json = JsonParser.parseString(VfsUtilCore.loadText(packageJson));
        JsonObject object = json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
        for (String key : typeScript ? new String[]{"types", "typings", "main"} : new String[]{"main"}) {
          if (object.has(key) && object.get(key).isJsonPrimitive()) {
            VirtualFile entry = resolvePath(dir, object.get(key).getAsString().replaceFirst("^\\./", ""), typeScript);
            if (entry != null) return entry;
          }
        }
      }
      catch (IOException | RuntimeException ignored) {
        // an unreadable package.json names no entry
      }
    }
    return resolvePath(dir, "index", typeScript);
  }
}
