// Stand-in for the JavaScript plug-in's ES6PsiUtil: the declarations a module exports.
package com.intellij.lang.ecmascript6.resolve;

import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.intellij.lang.ecmascript6.psi.ES6ExportDefaultAssignment;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.psi.util.PsiTreeUtil;

public class ES6PsiUtil {
  /** Feeds the processor the exported declarations standing in the module (variables of exported statements too). */
  public static boolean processExportDeclarationInScope(PsiElement module, PsiScopeProcessor processor, ResolveState state,
                                                        PsiElement lastParent, PsiElement place) {
    for (PsiElement child = module.getFirstChild(); child != null; child = child.getNextSibling()) {
      PsiElement declaration = child.getFirstChild() != null && child.getFirstChild().getNextSibling() == null ? child.getFirstChild() : child;
      if (declaration instanceof JSVarStatement) {
        for (JSVariable variable : ((JSVarStatement)declaration).getVariables()) {
          if (ES6ImportHandler.isExported(variable) && !processor.execute(variable, state)) return false;
        }
      }
      else if (ES6ImportHandler.isExported(declaration) && !processor.execute(declaration, state)) {
        return false;
      }
    }
    return true;
  }

  /** The `export default` statement of the file. */
  public static JSElement findDefaultExport(JSFile file, String name) {
    return PsiTreeUtil.getChildOfType(file, ES6ExportDefaultAssignment.class);
  }
}
