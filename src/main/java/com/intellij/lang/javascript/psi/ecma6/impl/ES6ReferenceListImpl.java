/*
 * A PSI element for an extends or implements clause, plus static helpers that resolve its entries.
 * Entries are the direct children of type ExpressionWithTypeArguments, and getReferenceTexts gives
 * their full text. resolveClasses turns each text into a class: it strips type arguments, walks up
 * the scopes from the clause, and falls back to a search by qualified name over the files in the
 * resolve scope. resolveExpression instead evaluates an entry as a value expression and splits a
 * composite type into its parts.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.ecmascript6.TypeScriptImportHandler;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecma6.ES6ReferenceList;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.impl.JSElementImpl;
import com.intellij.lang.javascript.psi.impl.JSKinds;
import com.intellij.lang.javascript.psi.resolve.JSClassResolver;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.resolve.ResolveProcessor;
import com.intellij.lang.javascript.psi.types.JSCompositeTypeImpl;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.containers.ContainerUtil;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The extends or implements clause of a class or interface: the names listed, resolved to classes.
 */
public class ES6ReferenceListImpl extends JSElementImpl implements ES6ReferenceList {
  public ES6ReferenceListImpl(ASTNode node) {
    super(node);
  }

  /** Each entry as written, type arguments included (Base<number>). */
  @Override
  public String[] getReferenceTexts() {
    List<String> texts = new ArrayList<>();
    for (PsiElement entry : getEntries()) texts.add(entry.getText());
    return texts.toArray(ArrayUtil.EMPTY_STRING_ARRAY);
  }

  /** Each entry's expression, without type arguments. */
  @Override
  public JSExpression[] getExpressions() {
    List<JSExpression> expressions = new ArrayList<>();
    // An entry without an expression child is skipped, so this array can be shorter than the one
    // from getReferenceTexts.
    for (PsiElement entry : getEntries()) ContainerUtil.addIfNotNull(expressions, PsiTreeUtil.getChildOfType(entry, JSExpression.class));
    return expressions.toArray(new JSExpression[0]);
  }

  private List<PsiElement> getEntries() {
    // Only direct children of the ENTRY element type count; deeper elements are not examined.
    return ContainerUtil.filter(getChildren(), child -> child.getNode().getElementType() == ENTRY);
  }

  private static final IElementType ENTRY = JSKinds.kind("ExpressionWithTypeArguments");

  /** The classes the name (its type arguments left out) stands for at the place: declared in scope, else in the files seen. */
  public static Collection<JSClass> resolveTextReferenceClasses(TypeScriptImportHandler handler, String text, PsiElement place) {
    // Map<string, number> becomes Map; a text without < is used as written, untrimmed.
    String name = text.contains("<") ? text.substring(0, text.indexOf('<')).trim() : text;
    ResolveProcessor processor = new ResolveProcessor(name, place);
    // The walk stops at the innermost scope that declares the name, so a local class shadows an
    // outer one.
    JSResolveUtil.treeWalkUp(processor, place, place.getParent(), place);
    List<JSClass> classes = ContainerUtil.map(ContainerUtil.filter(processor.getResults(), e -> e instanceof JSClass), e -> (JSClass)e);
    // Only when no scope yields a class of the name does the search scan every file in the resolve
    // scope.
    return classes.isEmpty() ? JSClassResolver.findByQualifiedName(name, JSResolveUtil.getResolveScope(place)) : classes;
  }

  /** The classes of the clause's names, the first found for each. */
  public static JSClass[] resolveClasses(ES6ReferenceList list) {
    List<JSClass> classes = new ArrayList<>();
    for (String text : list == null ? ArrayUtil.EMPTY_STRING_ARRAY : list.getReferenceTexts()) {
      // Only the first class found per entry is kept, and unresolved entries are dropped, so the
      // array can be shorter than the clause; a null list gives an empty array.
      ContainerUtil.addIfNotNull(classes, ContainerUtil.getFirstItem(resolveTextReferenceClasses(TypeScriptImportHandler.getInstance(), text, list)));
    }
    return classes.toArray(JSClass.EMPTY_ARRAY);
  }

  /** The types of an extends expression evaluated as a value. */
  public static Pair<Errors, Collection<JSType>> resolveExpression(JSExpression expression) {
    JSType type = JSResolveUtil.getExpressionJSType(expression);
    if (type == null) return Pair.create(Errors.UNRESOLVED, Collections.emptyList());
    // A JSCompositeTypeImpl yields its component types; any other type becomes a one-element list.
    return Pair.create(Errors.NO_ERROR, type instanceof JSCompositeTypeImpl ? ((JSCompositeTypeImpl)type).getTypes() : List.of(type));
  }
}
