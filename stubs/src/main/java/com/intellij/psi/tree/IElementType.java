// Stand-in for the host IDE's IElementType: a named kind of tree node; the language model attaches the PSI class it creates.
package com.intellij.psi.tree;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;

import java.util.function.Function;

public class IElementType {
  private final String myDebugName;
  private Function<ASTNode, PsiElement> myPsiFactory;

  /**
   * The IDE's constructor also takes a language and registers the type; this one keeps only the
   * name.
   */
  public IElementType(String debugName) {
    myDebugName = debugName;
  }

  public IElementType(String debugName, Function<ASTNode, PsiElement> psiFactory) {
    myDebugName = debugName;
    myPsiFactory = psiFactory;
  }

  /** The PSI class created for nodes of this type; null gives the plain leaf or composite element. */
  public Function<ASTNode, PsiElement> getPsiFactory() {
    return myPsiFactory;
  }

  public void setPsiFactory(Function<ASTNode, PsiElement> psiFactory) {
    myPsiFactory = psiFactory;
  }

  @Override
  public String toString() {
    return myDebugName;
  }
}
