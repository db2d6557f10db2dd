// Stand-in for the JavaScript plug-in's TypeScriptUtil (only the members the parts call).
package com.intellij.lang.javascript.ecmascript6;

import com.intellij.lang.javascript.TypeScriptFileType;
import com.intellij.lang.javascript.TypeScriptJSXFileType;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;
import com.intellij.psi.search.FileTypeIndex;
import com.intellij.psi.util.PsiTreeUtil;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.resolve.JSGenericTypesEvaluator;
import com.intellij.lang.javascript.psi.types.JSTypeSubstitutor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Collection;
import java.util.List;

public class TypeScriptUtil {
  public static final FileType[] TYPESCRIPT_FILE_TYPES = {TypeScriptFileType.INSTANCE, TypeScriptJSXFileType.INSTANCE};

  public static final String[] TYPESCRIPT_EXTENSIONS = {".ts", ".tsx", ".d.ts"};

  /** The modules declared with a quoted name (`declare module "m" {}`) in the TypeScript files of the place's scope. */
  public static Collection<TypeScriptModule> getAllRegularExternalModules(Project project, PsiElement place) {
    List<TypeScriptModule> result = new ArrayList<>();
    for (FileType type : TYPESCRIPT_FILE_TYPES) {
      for (VirtualFile file : FileTypeIndex.getFiles(type, JSResolveUtil.getResolveScope(place))) {
        for (TypeScriptModule module : PsiTreeUtil.findChildrenOfType(PsiManager.getInstance(project).findFile(file), TypeScriptModule.class)) {
          if (!module.isInternal()) result.add(module);
        }
      }
    }
    return result;
  }

  /** The class and all the classes (with interfaces: and interfaces) above it, nearest first. */
  public static Collection<JSClass> getNonStrictParents(JSClass jsClass, boolean withInterfaces) {
    Set<JSClass> result = new LinkedHashSet<>();
    List<JSClass> queue = new ArrayList<>(List.of(jsClass));
    while (!queue.isEmpty()) {
      JSClass next = queue.remove(0);
      if (!result.add(next)) continue;
      queue.addAll(Arrays.asList(withInterfaces ? next.getSupers() : next.getSuperClasses()));
    }
    return result;
  }

  /** The type, written in a superclass, with its type parameters bound as the class's extends clauses bind them. */
  public static JSType applyGenericsToType(JSType type, JSClass jsClass, JSClass superClass) {
    JSTypeSubstitutor arguments = JSGenericTypesEvaluator.applyTypeSubstitutorUpToParentClass(
      jsClass.getQualifiedName(), superClass.getQualifiedName(), jsClass, new JSTypeSubstitutor());
    return JSTypeUtils.applyGenericArguments(type, arguments);
  }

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
