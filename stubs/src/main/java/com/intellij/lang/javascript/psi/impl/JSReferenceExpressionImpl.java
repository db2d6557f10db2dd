// Stand-in for the JavaScript plug-in's JSReferenceExpressionImpl: a name resolved by plain lexical lookup of the
// declarations of the scopes around it, else to an assignment to it; a qualified name to the members of its qualifier's type.
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.ResolveState;

import java.util.ArrayList;
import java.util.List;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.stubs.JSSymbolIndex2;
import com.intellij.lang.javascript.psi.types.JSNamedType;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.resolve.JSClassResolver;
import com.intellij.lang.javascript.psi.resolve.JSInheritanceUtil;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.types.JSCompositeTypeImpl;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.psi.ResolveResult;
import com.intellij.util.containers.ContainerUtil;
import java.util.Collection;
import java.util.Collections;

public class JSReferenceExpressionImpl extends JSExpressionImpl implements JSReferenceExpression {
  public JSReferenceExpressionImpl(ASTNode node) {
    super(node);
  }

  @Override
  public JSExpression getQualifier() {
    return getFirstChild() instanceof JSExpression ? (JSExpression)getFirstChild() : null;
  }

  @Override
  public PsiElement getReferenceNameElement() {
    ASTNode name = getNode().getLastChildNode();
    return name != null && name.getElementType() == JSTokenTypes.IDENTIFIER ? name.getPsi() : null;
  }

  @Override
  public String getReferenceName() {
    PsiElement name = getReferenceNameElement();
    return name == null ? null : name.getText();
  }

  @Override
  public String getReferencedName() {
    return getReferenceName();
  }

  @Override
  public PsiElement getElement() {
    return this;
  }

  @Override
  public TextRange getRangeInElement() {
    PsiElement name = getReferenceNameElement();
    return name == null ? new TextRange(0, getTextLength()) : new TextRange(name.getStartOffsetInParent(), getTextLength());
  }

  @Override
  public String getCanonicalText() {
    return getText();
  }

  @Override
  public PsiElement resolve() {
    List<PsiElement> declarations = multiResolve();
    return declarations.isEmpty() ? null : declarations.get(0);
  }

  @Override
  public boolean isReferenceTo(PsiElement element) {
    return multiResolve().contains(element);
  }

  @Override
  public ResolveResult[] multiResolve(boolean incompleteCode) {
    // The incompleteCode flag is ignored and nothing is cached, so every call, including resolve
    // and isReferenceTo, walks the scopes again; the plug-in itself goes through the platform's
    // resolve cache.
    return multiResolve().stream().map(PsiElementResolveResult::new).toArray(ResolveResult[]::new);
  }

  /** The declarations of the name in the innermost scope that has any, in the order the scope gives them. */
  public List<PsiElement> multiResolve() {
    List<PsiElement> found = new ArrayList<>();
    String name = getReferenceName();
    if (name == null) return found;
    if (getQualifier() != null) return resolveMembers(name);
    PsiElement lastParent = this;
    for (PsiElement scope = getParent(); scope != null && found.isEmpty(); lastParent = scope, scope = scope.getParent()) {
      scope.processDeclarations((declaration, state) -> {
        if (declaration instanceof PsiNamedElement && name.equals(((PsiNamedElement)declaration).getName())) found.add(declaration);
        return true;
      }, ResolveState.initial(), lastParent, this);
    }
    // With no declaration, an assignment to the plain name declares it (`Point = function () {}`).
    for (JSDefinitionExpression definition : found.isEmpty() ? findDefinitions(name) : List.<JSDefinitionExpression>of()) {
      if (((JSReferenceExpression)definition.getExpression()).getQualifier() == null) return List.of(definition);
    }
    return found;
  }

  /**
   * The members of the name of the qualifier's type: of its classes (and their supers), an object literal's properties, or
   * the assignments to its prototype's or its own members (`Foo.prototype.run = ...`, `Foo.count = ...`).
   */
  private List<PsiElement> resolveMembers(String name) {
    List<PsiElement> found = new ArrayList<>();
    JSType type = JSResolveUtil.getExpressionJSType(getQualifier());
    for (JSType t : type instanceof JSCompositeTypeImpl ? ((JSCompositeTypeImpl)type).getTypes() : Collections.singletonList(type)) {
      PsiElement source = t == null ? null : t.getSource().getSourceElement();
      if (t instanceof JSRecordType && source instanceof JSObjectLiteralExpression) {
        ContainerUtil.addIfNotNull(found, ((JSObjectLiteralExpression)source).findProperty(name));
      }
      String qName = t instanceof JSRecordType ? null : JSTypeUtils.getQualifiedNameMatchingType(t, true);
      for (JSClass jsClass : qName == null ? List.<JSClass>of() : JSClassResolver.findByQualifiedName(qName, JSResolveUtil.getResolveScope(this))) {
        ContainerUtil.addIfNotNull(found, JSInheritanceUtil.findMember(name, jsClass, JSInheritanceUtil.SearchedMemberType.FieldsAndMethods, null, true));
      }
      for (JSDefinitionExpression definition : t instanceof JSNamedType ? findDefinitions(name) : List.<JSDefinitionExpression>of()) {
        JSQualifiedName namespace = definition.getNamespace();
        if (namespace != null && namespace.getQualifiedName().equals(qName) &&
            ((JSNamedType)t).isStaticOrInstance().isCompatibleWith(definition.getJSContext())) {
          found.add(definition);
        }
      }
    }
    return found;
  }

  /** The assignments in the resolve scope whose target has the name. */
  private Collection<JSDefinitionExpression> findDefinitions(String name) {
    return StubIndex.getElements(JSSymbolIndex2.KEY, name, getProject(), JSResolveUtil.getResolveScope(this), JSDefinitionExpression.class);
  }
}
