// Stand-in for the JavaScript plug-in's import and export nodes: declarations, specifiers, the from clause whose module
// name resolves as node resolves it, and export assignments.
package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.javascript.JSModuleBaseReference;
import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.ES6ElementTypes;
import com.intellij.lang.ecmascript6.psi.ES6ExportDefaultAssignment;
import com.intellij.lang.ecmascript6.psi.ES6FromClause;
import com.intellij.lang.ecmascript6.psi.ES6ImportDeclaration;
import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifier;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptExportAssignment;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptImportStatement;
import com.intellij.lang.javascript.psi.impl.JSElementImpl;
import com.intellij.lang.javascript.psi.impl.JSStatementImpl;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiReference;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class ES6ImportExportImpl {
  private ES6ImportExportImpl() {
  }

  public static class Declaration extends JSStatementImpl implements ES6ImportDeclaration {
    public Declaration(ASTNode node) {
      super(node);
    }

    @Override
    public ES6FromClause getFromClause() {
      return findChildByClass(ES6FromClause.class);
    }

    @Override
    public ES6ImportSpecifier[] getImportSpecifiers() {
      List<ES6ImportSpecifier> result = new ArrayList<>();
      for (ASTNode child : getNode().getChildren(null)) {
        if (child.getElementType() == ES6ElementTypes.IMPORT_SPECIFIER) result.add((ES6ImportSpecifier)child.getPsi());
      }
      return result.toArray(new ES6ImportSpecifier[0]);
    }
  }

  public static class Specifier extends JSElementImpl implements ES6ImportSpecifier {
    public Specifier(ASTNode node) {
      super(node);
    }
  }

  public static class FromClause extends JSElementImpl implements ES6FromClause {
    public FromClause(ASTNode node) {
      super(node);
    }

    @Override
    public String getReferenceText() {
      JSLiteralExpression literal = findChildByClass(JSLiteralExpression.class);
      return literal == null ? null : StringUtil.unquoteString(literal.getText());
    }

    @Override
    public PsiReference[] getReferences() {
      JSLiteralExpression literal = findChildByClass(JSLiteralExpression.class);
      return literal == null ? PsiReference.EMPTY_ARRAY : literal.getReferences();
    }

    @Override
    public Collection<PsiElement> resolveReferencedElements() {
      List<PsiElement> result = new ArrayList<>();
      for (PsiReference reference : getReferences()) {
        PsiElement resolved = reference.resolve();
        if (resolved != null) result.add(resolved);
      }
      return result;
    }

    @Override
    public void accept(PsiElementVisitor visitor) {
      if (visitor instanceof JSElementVisitor) ((JSElementVisitor)visitor).visitES6FromClause(this);
      else super.accept(visitor);
    }
  }

  public static class DefaultAssignment extends JSStatementImpl implements ES6ExportDefaultAssignment {
    public DefaultAssignment(ASTNode node) {
      super(node);
    }

    @Override
    public String getInitializerReference() {
      return initializerReference(this);
    }
  }

  public static class TypeScriptExport extends JSStatementImpl implements TypeScriptExportAssignment {
    public TypeScriptExport(ASTNode node) {
      super(node);
    }

    @Override
    public String getInitializerReference() {
      return initializerReference(this);
    }
  }

  private static String initializerReference(PsiElement assignment) {
    for (PsiElement child = assignment.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof JSReferenceExpression) return ((JSReferenceExpression)child).getReferenceName();
    }
    return null;
  }

  public static class TypeScriptImport extends JSStatementImpl implements TypeScriptImportStatement {
    public TypeScriptImport(ASTNode node) {
      super(node);
    }
  }
}
