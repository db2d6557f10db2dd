// Stand-in for the JavaScript plug-in's TypeScriptImportHandler: how TypeScript resolves imported names.
package com.intellij.lang.javascript.ecmascript6;

import com.intellij.lang.ecmascript6.resolve.ES6ImportHandler;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.resolve.JSTypeResolveResult;
import com.intellij.lang.javascript.psi.stubs.JSSymbolIndex2;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubIndex;

import java.util.ArrayList;
import java.util.List;

public class TypeScriptImportHandler {
  private static final TypeScriptImportHandler INSTANCE = new TypeScriptImportHandler();

  public static TypeScriptImportHandler getInstance() {
    return INSTANCE;
  }

  /** The declarations of the name the place sees: those of its own file, and those other files export. */
  public JSTypeResolveResult resolveName(String name, PsiElement place) {
    List<PsiElement> result = new ArrayList<>();
    String fileName = place.getContainingFile().getName();
    for (JSElement element : StubIndex.getElements(JSSymbolIndex2.KEY, name, place.getProject(), JSResolveUtil.getResolveScope(place), JSElement.class)) {
      if (element.getContainingFile().getName().equals(fileName) || ES6ImportHandler.isExported(element)) result.add(element);
    }
    return new JSTypeResolveResult(result);
  }
}
