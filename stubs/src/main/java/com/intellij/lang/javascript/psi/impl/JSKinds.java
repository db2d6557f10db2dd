// Stand-in for the JavaScript plug-in's element types: one IElementType per TypeScript syntax kind (or per node the
// model adds), creating the PSI class registered for it.
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.impl.source.tree.TreeElement;
import com.intellij.psi.tree.IElementType;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public final class JSKinds {
  private static final Map<String, IElementType> TYPES = new ConcurrentHashMap<>();
  private static final Map<IElementType, Function<ASTNode, PsiElement>> TYPESCRIPT = new ConcurrentHashMap<>();

  private JSKinds() {
  }

  /** The type of a kind; a kind no class registers gets a plain statement, expression, element or leaf by its name. */
  public static IElementType kind(String kind) {
    return TYPES.computeIfAbsent(kind, name -> new IElementType(name, node -> defaultPsi(name, node)));
  }

  /** The type of the kinds, all creating the class. */
  public static IElementType kind(Function<ASTNode, PsiElement> psi, String... kinds) {
    IElementType type = kind(kinds[0]);
    type.setPsiFactory(node -> (inTypeScriptFile(node) ? TYPESCRIPT.getOrDefault(type, psi) : psi).apply(node));
    for (String alias : kinds) TYPES.put(alias, type);
    return type;
  }

  /** The class a node of the type is in .ts and .tsx files (TypeScriptClassImpl, TypeScriptFunctionImpl, ...). */
  public static IElementType typeScript(IElementType type, Function<ASTNode, PsiElement> psi) {
    TYPESCRIPT.put(type, psi);
    return type;
  }

  private static boolean inTypeScriptFile(ASTNode node) {
    while (node.getTreeParent() != null) node = node.getTreeParent();
    PsiElement root = ((TreeElement)node).getCachedPsi();
    return root instanceof JSFileImpl && ((JSFileImpl)root).isTypeScript();
  }

  private static PsiElement defaultPsi(String kind, ASTNode node) {
    if (((TreeElement)node).isLeaf()) return new LeafPsiElement(node);
    if (kind.endsWith("Statement")) return new JSStatementImpl(node);
    if (kind.endsWith("Expression")) return new JSExpressionImpl(node);
    return new JSElementImpl(node);
  }
}
