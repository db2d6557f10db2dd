// Stand-in for the JavaScript plug-in's TypeScriptUtil (only the members the parts call).
package com.intellij.lang.javascript.ecmascript6;

import com.intellij.lang.javascript.TypeScriptFileType;
import com.intellij.lang.javascript.TypeScriptJSXFileType;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;

public class TypeScriptUtil {
  public static final FileType[] TYPESCRIPT_FILE_TYPES = {TypeScriptFileType.INSTANCE, TypeScriptJSXFileType.INSTANCE};

  public static boolean isDefinitionFile(String fileName) {
    return fileName.endsWith(".d.ts");
  }

  public static boolean isDefinitionFile(VirtualFile file) {
    return isDefinitionFile(file.getName());
  }

  public static boolean isUnderNodeModules(VirtualFile file, Project project) {
    return file.getPath().contains("/node_modules/");
  }

  /** The plug-in's folder of TypeScript service scripts (typescriptCompiler/ among its resources). */
  public static File getTypeScriptCompilerFolderFile() {
    URL url = TypeScriptUtil.class.getResource("/typescriptCompiler/js-language-service.js");
    try {
      return url == null ? new File("typescriptCompiler") : new File(url.toURI()).getParentFile();
    }
    catch (URISyntaxException e) {
      throw new IllegalStateException(e);
    }
  }
}
