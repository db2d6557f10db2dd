// Stand-in for the JavaScript plug-in's JSFileImpl: a .js/.ts/.jsx/.tsx file parsed by the TypeScript compiler, the
// scope of its top-level declarations.
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.JSLanguageDialect;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.impl.source.PsiFileImpl;
import com.intellij.psi.impl.source.tree.TreeElement;
import com.intellij.psi.scope.PsiScopeProcessor;

import java.util.Set;

public class JSFileImpl extends PsiFileImpl implements JSFile {
  private static final Set<String> MODULE_NAMES = Set.of("require", "exports", "module");

  /** A file on disk, or one made from text (file null). */
  public JSFileImpl(Project project, VirtualFile file, String name, CharSequence text) {
    super(project, file, name, isTypeScript(name) ? JavaScriptSupportLoader.TYPESCRIPT : JavaScriptSupportLoader.ECMA_SCRIPT_6);
    reparse(text);
  }

  public static boolean isJavaScriptFile(String name) {
    return name.matches(".*\\.[mc]?[jt]sx?");
  }

  private static boolean isTypeScript(String name) {
    return name.matches(".*\\.[mc]?tsx?");
  }

  public boolean isTypeScript() {
    return getLanguage() == JavaScriptSupportLoader.TYPESCRIPT;
  }

  public static JSFileImpl createFromText(Project project, String text, JSLanguageDialect dialect) {
    return new JSFileImpl(project, null, "dummy." + dialect.getFileExtension(), text);
  }

  @Override
  public boolean isCommonJSModule() {
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      String kind = child.getNode().getElementType().toString();
      PsiElement first = child.getFirstChild();
      if (kind.startsWith("Import") || kind.startsWith("Export") || first != null && first.textMatches("export") ||
          first instanceof JSAttributeList && first.getText().matches("(?s).*\\bexport\\b.*")) {
        return true;
      }
    }
    return usesModuleNames(this);
  }

  private static boolean usesModuleNames(PsiElement parent) {
    for (PsiElement child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof JSReferenceExpression && ((JSReferenceExpression)child).getQualifier() == null &&
          MODULE_NAMES.contains(((JSReferenceExpression)child).getReferenceName()) && ((JSReferenceExpression)child).resolve() == null ||
          usesModuleNames(child)) {
        return true;
      }
    }
    return false;
  }

  @Override
  protected TreeElement parse(String text) {
    return JSTreeBuilder.parse(getName(), text);
  }

  @Override
  public PsiElement addBefore(PsiElement element, PsiElement anchor) {
    PsiElement added = super.addBefore(element, anchor);
    JSElementImpl.separateLines(added);
    return added;
  }

  @Override
  public boolean processDeclarations(PsiScopeProcessor processor, ResolveState state, PsiElement lastParent, PsiElement place) {
    return JSElementImpl.processVarDeclarations(this, processor, state) &&
           JSElementImpl.processLexicalDeclarations(this, processor, state);
  }
}
