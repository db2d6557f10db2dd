/*
 * Works out the scope a let or const would get in place of a var (getScopeInformation) and whether
 * other declarations of the same name block the conversion or can be rewritten as assignments
 * (findDuplicates, with canBecomeAssignment judging each one). The two are separate calls;
 * findDuplicates takes the scope and the block to search as arguments. No state is kept between
 * calls.
 */
package com.intellij.lang.javascript.intentions;

import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSBlockStatement;
import com.intellij.lang.javascript.psi.JSEmbeddedContent;
import com.intellij.lang.javascript.psi.JSForInStatement;
import com.intellij.lang.javascript.psi.JSForStatement;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The scope rules of the var to let/const conversion (ES6ConvertVarToLetConstQuickFix).
 */
public class ES6ConvertVarToLetConstInspection {

  /**
   * Immutable; topLevel is derived from functionParent being null, so the two never disagree.
   */
  public static class ScopeInfo {
    /** No function encloses the element. */
    public final boolean topLevel;
    /** The nearest function around the element, or null. */
    public final JSFunction functionParent;
    /** The nearest block around the element inside that function; the file for code outside functions and blocks. */
    public final PsiElement blockParent;
    /** What a let written there would be scoped to: the for statement whose header holds it, else the block. */
    public final PsiElement wrappingBlockParent;
    /** The element is in a script embedded in another language. */
    public final boolean isEmbedded;

    ScopeInfo(JSFunction functionParent, PsiElement blockParent, PsiElement wrappingBlockParent, boolean isEmbedded) {
      this.topLevel = functionParent == null;
      this.functionParent = functionParent;
      this.blockParent = blockParent;
      this.wrappingBlockParent = wrappingBlockParent;
      this.isEmbedded = isEmbedded;
    }
  }

  public static ScopeInfo getScopeInformation(PsiElement element) {
    // The two-argument getParentOfType is strict, so an element that is itself a function finds
    // the function around it.
    JSFunction function = PsiTreeUtil.getParentOfType(element, JSFunction.class);
    PsiElement block = null;
    PsiElement wrapping = null;
    // Walks up toward the enclosing function but never reaches it, stopping at the first block.
    // Example: for i in function f() { for (var i = 0;;) {} }, the var statement sits in the for
    // header, so wrapping is the for statement, and the function body block becomes the block.
    for (PsiElement parent = element.getParent(); parent != null && parent != function; parent = parent.getParent()) {
      // wrapping == null keeps the innermost for header. Only a var statement directly under a for
      // or for-in counts; a var inside the loop body has a block as its parent.
      if (wrapping == null && parent instanceof JSVarStatement &&
          (parent.getParent() instanceof JSForStatement || parent.getParent() instanceof JSForInStatement)) {
        wrapping = parent.getParent();
      }
      if (parent instanceof JSBlockStatement) {
        block = parent;
        break;
      }
    }
    // Only code outside every function falls back to the file. Inside a function with no block on
    // the way up, the block stays null, and so does wrappingBlockParent unless a for header was
    // met.
    if (block == null && function == null) block = element.getContainingFile();
    boolean embedded = PsiTreeUtil.getParentOfType(element, JSEmbeddedContent.class) != null;
    return new ScopeInfo(function, block, wrapping != null ? wrapping : block, embedded);
  }

  /**
   * The other var declarations of the variable's name in the scope (a function or the file), which can become
   * assignments. The flag is false when the conversion must not happen: the name is also a parameter, a function, a let
   * or const of the scope or of the block, or a var that cannot become an assignment in place (in the same statement,
   * in a destructuring pattern, or without initializer outside a for header, where it would stay a var beside the let).
   */
  public static Pair<List<JSVariable>, Boolean> findDuplicates(JSVariable variable, PsiElement scope, PsiElement blockParent) {
    List<JSVariable> duplicates = new ArrayList<>();
    String name = variable.getName();
    // With no name or no scope nothing is searched, and the result reads as convertible with no
    // duplicates.
    if (name == null || scope == null) return Pair.create(duplicates, true);
    // A one-element array, because a lambda cannot assign a captured local.
    boolean[] convertible = {true};
    PsiScopeProcessor processor = (element, state) -> {
      // The variable itself and declarations without a name or with another name are passed over;
      // returning true keeps processDeclarations going.
      if (element == variable || !(element instanceof PsiNamedElement) || !name.equals(((PsiNamedElement)element).getName())) {
        return true;
      }
      // Each match either joins the list or clears the flag, and the walk goes on, so the list can
      // be non-empty while the flag is false.
      if (canBecomeAssignment(element, variable)) duplicates.add((JSVariable)element);
      else convertible[0] = false;
      return true;
    };
    scope.processDeclarations(processor, ResolveState.initial(), null, variable);
    // The block is searched as well when it differs from the scope, so declarations of the name in
    // that block are judged too.
    if (blockParent != null && blockParent != scope) blockParent.processDeclarations(processor, ResolveState.initial(), null, variable);
    return Pair.create(duplicates, convertible[0]);
  }

  private static boolean canBecomeAssignment(PsiElement declaration, JSVariable variable) {
    // Parameters and declarations that are not variables never become assignments.
    if (!(declaration instanceof JSVariable) || declaration instanceof JSParameter) return false;
    PsiElement statement = declaration.getParent();
    // A duplicate in the very statement of the variable is rejected, and so is a statement without
    // the var keyword (let or const).
    if (!(statement instanceof JSVarStatement) || statement == variable.getParent() ||
        statement.getNode().findChildByType(JSTokenTypes.VAR_KEYWORD) == null) {
      return false;
    }
    // Example: var a = 1; can become a = 1; and for (var a in o) can keep a bare a, but a plain
    // var a; outside a for has no assignment to turn into.
    return ((JSVariable)declaration).getInitializer() != null ||
           statement.getParent() instanceof JSForStatement || statement.getParent() instanceof JSForInStatement;
  }
}
