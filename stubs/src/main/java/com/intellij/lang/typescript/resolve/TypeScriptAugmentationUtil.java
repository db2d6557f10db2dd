// Stand-in for the JavaScript plug-in's TypeScriptAugmentationUtil.
package com.intellij.lang.typescript.resolve;

import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;

public class TypeScriptAugmentationUtil {
  /** `declare module "m" {}` inside a module file adds to module m rather than declaring it. */
  public static boolean isExternalModuleAugmentation(TypeScriptModule module) {
    return !module.isInternal() && module.getParent() instanceof JSFile && ((JSFile)module.getParent()).isCommonJSModule();
  }
}
