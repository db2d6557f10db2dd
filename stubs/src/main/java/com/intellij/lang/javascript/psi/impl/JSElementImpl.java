// Stand-in for the JavaScript plug-in's PSI base: a composite node, with the scope walks and the line breaks the host's
// formatter adds around an inserted statement.
package com.intellij.lang.javascript.psi.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSSourceElement;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveState;
import com.intellij.psi.impl.source.tree.TreeElement;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.intellij.psi.tree.IElementType;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.TokenSet;
import com.intellij.util.ArrayFactory;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;

public class JSElementImpl extends ASTWrapperPsiElement implements JSElement {
  public JSElementImpl(ASTNode node) {
    super(node);
  }

  protected <T> T findChildByClass(Class<T> clazz) {
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (clazz.isInstance(child)) return clazz.cast(child);
    }
    return null;
  }

  @Override
  public String getName() {
    PsiElement name = getNameIdentifier();
    return name == null ? null : name.getText();
  }

  /** The name a declaration is written with: its identifier child. */
  public PsiElement getNameIdentifier() {
    ASTNode name = getNode().findChildByType(JSTokenTypes.IDENTIFIER);
    return name == null ? null : name.getPsi();
  }

  protected JSExpression findExpression() {
    return findChildByClass(JSExpression.class);
  }

  /** The last expression child when it is not also the first, such as a binary expression's right operand. */
  protected JSExpression findSecondExpression() {
    for (PsiElement child = getLastChild(); child != null; child = child.getPrevSibling()) {
      if (child instanceof JSExpression) return child == findExpression() ? null : (JSExpression)child;
    }
    return null;
  }

  /** The type of the first token child that is not whitespace or a comment, such as an operator. */
  protected IElementType findOperationSign() {
    for (ASTNode child = getNode().getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (((TreeElement)child).isLeaf() && child.getElementType() != JSTokenTypes.WHITE_SPACE &&
          !JSTokenTypes.COMMENTS.contains(child.getElementType())) {
        return child.getElementType();
      }
    }
    return null;
  }

  @Override
  public PsiElement addBefore(PsiElement element, PsiElement anchor) {
    PsiElement added = super.addBefore(element, anchor);
    separateLines(added);
    return added;
  }

  /**
   * A statement inserted next to a statement or a comment goes on a line of its own, with the indent of the line it
   * lands on, as the host's formatter puts it.
   */
  static void separateLines(PsiElement inserted) {
    if (!isLineElement(inserted) || inserted instanceof PsiComment) return;
    String lineBreak = "\n" + indentAt(inserted);
    PsiElement prev = inserted.getPrevSibling();
    PsiElement next = inserted.getNextSibling();
    ASTNode parent = inserted.getParent().getNode();
    if (isLineElement(next)) parent.addChild(TreeElement.leaf(JSTokenTypes.WHITE_SPACE, lineBreak), next.getNode());
    if (isLineElement(prev)) parent.addChild(TreeElement.leaf(JSTokenTypes.WHITE_SPACE, lineBreak), inserted.getNode());
  }

  private static boolean isLineElement(PsiElement element) {
    return element instanceof PsiComment || element instanceof JSSourceElement && !(element instanceof JSExpression);
  }

  static String indentAt(PsiElement element) {
    PsiFile file = element.getContainingFile();
    String text = file == null ? "" : file.getText();
    int start = element.getTextRange().getStartOffset();
    int end = text.lastIndexOf('\n', start - 1) + 1;
    int lineStart = end;
    while (end < start && (text.charAt(end) == ' ' || text.charAt(end) == '\t')) end++;
    return text.substring(lineStart, end);
  }

  /** Feeds the variables declared with var under the scope, not inside nested functions. */
  static boolean processVarDeclarations(PsiElement scope, PsiScopeProcessor processor, ResolveState state) {
    for (PsiElement child = scope.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof JSFunction) continue;
      if (child instanceof JSVarStatement && child.getNode().findChildByType(JSTokenTypes.VAR_KEYWORD) != null) {
        for (JSVariable variable : ((JSVarStatement)child).getVariables()) {
          if (!processor.execute(variable, state)) return false;
        }
      }
      if (!processVarDeclarations(child, processor, state)) return false;
    }
    return true;
  }

  /** Feeds the let and const variables and the function and class declarations standing directly in the scope. */
  static boolean processLexicalDeclarations(PsiElement scope, PsiScopeProcessor processor, ResolveState state) {
    for (PsiElement child = scope.getFirstChild(); child != null; child = child.getNextSibling()) {
      if ((child instanceof JSFunction || child instanceof JSClass) && !(child instanceof JSExpression) && !processor.execute(child, state)) return false;
      if (child instanceof JSVarStatement && child.getNode().findChildByType(JSTokenTypes.VAR_KEYWORD) == null) {
        for (JSVariable variable : ((JSVarStatement)child).getVariables()) {
          if (!processor.execute(variable, state)) return false;
        }
      }
    }
    return true;
  }

  @SuppressWarnings("unchecked")
  protected <T extends PsiElement> T getStubOrPsiChild(IElementType type) {
    // This always reads the child from the AST node. The platform's stub-based elements take such
    // children from the stub when one is loaded, without parsing the file.
    ASTNode child = getNode().findChildByType(type);
    return child == null ? null : (T)child.getPsi();
  }

  @SuppressWarnings("unchecked")
  protected <T> T[] getStubOrPsiChildren(TokenSet types, ArrayFactory<T> factory) {
    ASTNode[] children = getNode().getChildren(types);
    T[] result = factory.create(children.length);
    for (int i = 0; i < children.length; i++) result[i] = (T)children[i].getPsi();
    return result;
  }

  @Override
  public void accept(PsiElementVisitor visitor) {
    // Every element here reaches a JSElementVisitor through visitJSElement, because the element
    // classes here don't override accept; in the plug-in, element classes call their own visit
    // method, such as visitJSExpressionStatement for an expression statement.
    if (visitor instanceof JSElementVisitor) ((JSElementVisitor)visitor).visitJSElement(this);
    else super.accept(visitor);
  }
}
