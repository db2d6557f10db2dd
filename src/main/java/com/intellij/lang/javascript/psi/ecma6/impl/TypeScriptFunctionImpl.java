/*
 * Implements TypeScript function declarations and methods, answering most queries from the stub
 * when one exists and from the syntax tree otherwise. Overload handling has two parts. A function
 * with no body is an overload declaration when the next source element is a TypeScript function
 * with the same name. The overload list of an implementation is gathered by walking back over the
 * preceding siblings that pass that test. A bracketed computed name is treated as having no plain
 * identifier, which affects both name lookup and the computed-name accessor.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.ES6ElementTypes;
import com.intellij.lang.ecmascript6.psi.ES6ComputedName;
import com.intellij.lang.javascript.JSExtendedLanguagesTokenSetProvider;
import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.JSSourceElement;
import com.intellij.lang.javascript.psi.JSSuppressionHolder;
import com.intellij.lang.javascript.psi.ecma6.JSComputedPropertyNameOwner;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.impl.JSFunctionImpl;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.stubs.JSFunctionStubBase;
import com.intellij.lang.javascript.psi.stubs.TypeScriptFunctionStub;
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.impl.source.tree.TreeUtil;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.util.SmartList;

import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TypeScriptFunctionImpl extends TypeScriptFunctionBaseImpl<TypeScriptFunctionStub, TypeScriptFunction> implements TypeScriptFunction, JSComputedPropertyNameOwner, JSSuppressionHolder {
  public TypeScriptFunctionImpl(final ASTNode node) {
    super(node);
  }

  public TypeScriptFunctionImpl(final TypeScriptFunctionStub stub, final IStubElementType type) {
    super(stub, type);
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitJSFunctionDeclaration(this);
    }
    else {
      visitor.visitElement(this);
    }
  }

  @Override
  public boolean isOverloadDeclaration() {
    final TypeScriptFunctionStub stub = getStub();
    if (stub != null) {
      return stub.isOverloadDeclaration();
    }
    // Without a stub, the tree check is cached with this element as its dependency, so the value
    // is recomputed after the element changes.
    return CachedValuesManager.getCachedValue(this, () -> CachedValueProvider.Result.create(isOverloadDeclaration(this), this));
  }

  public static boolean isOverloadDeclaration(@NotNull JSFunction function) {
    // A function with a body is an implementation and is never an overload declaration.
    if (function.getBody().length != 0) return false;

    ASTNode node = function.getNode();
    // The search looks only for source elements, so whitespace and comments are skipped. For f(a:
    // string); f(a: number); f(a) {} the first two signatures each see a same-named function next
    // and return true, while the last one has a body.
    ASTNode next = TreeUtil.findSibling(node.getTreeNext(), JSExtendedLanguagesTokenSetProvider.SOURCE_ELEMENTS);
    if (next == null || next.getElementType() != JSStubElementTypes.TYPESCRIPT_FUNCTION) return false;

    ASTNode thisName = JSPsiImplUtils.findNameIdentifierOfFunction(node);
    ASTNode nextName = JSPsiImplUtils.findNameIdentifierOfFunction(next);

    // A missing name identifier on either side, as with a computed name, makes the result false.
    return thisName != null && nextName != null && StringUtil.equals(TypeScriptPsiUtil.getNameFromIdentifier(thisName), TypeScriptPsiUtil.getNameFromIdentifier(nextName));
  }

  @Override
  @NotNull
  public List<TypeScriptFunction> getOverloadDeclarations() {
    // Previous siblings are read through the stub-aware helper.
    PsiElement psiElement = JSStubBasedPsiTreeUtil.getPrevSibling(this);
    if (psiElement != null) {
      SmartList<TypeScriptFunction> functions = new SmartList<>();
      while (psiElement != null) {
        // Siblings that are not source elements are stepped over. The first source element that is
        // not an overload declaration ends the run.
        if (psiElement instanceof JSSourceElement) {
          if (psiElement instanceof TypeScriptFunction && ((TypeScriptFunction)psiElement).isOverloadDeclaration()) {
            // The walk goes backwards, so inserting at the front keeps the list in source order.
            functions.add(0, (TypeScriptFunction)psiElement);
            psiElement = JSStubBasedPsiTreeUtil.getPrevSibling(psiElement);
          } else {
            break;
          }
        } else {
          psiElement = JSStubBasedPsiTreeUtil.getPrevSibling(psiElement);
        }
      }
      return functions;
    } else {
      // When there is no previous sibling at all, the base class decides.
      return super.getOverloadDeclarations();
    }
  }

  @Override
  public boolean isOptional() {
    return isFunctionOptional();
  }

  @Override
  public String getQualifiedName() {
    return JSPsiImplUtils.buildQualifiedNameFromNamespaceAndName(this);
  }

  @Override
  @Nullable
  public JSQualifiedName getNamespace() {
    final JSFunctionStubBase jsFunctionStub = getStub();
    if (jsFunctionStub != null) return jsFunctionStub.getNamespace();
    return JSPsiImplUtils.getNamespace(this);
  }

  @Override
  public boolean isNamespaceExplicitlyDeclared() {
    final TypeScriptFunctionStub stub = getStub();
    if (stub != null) {
      return stub.isNamespaceExplicitlyDeclared();
    }

    // Without a stub, the namespace counts as explicitly declared when the enclosing parent is a
    // top-level container.
    final PsiElement parent = JSResolveUtil.findParent(this);
    return TypeScriptPsiUtil.isTopLevelContainer(parent);
  }

  @Override
  public boolean isConstructor() {
    final JSFunctionStubBase stub = getStub();
    if (stub != null) {
      return stub.isConstructor();
    }

    PsiElement parent = JSResolveUtil.findParent(this);
    // Inside a class, a method is a constructor when its name is constructor. Everywhere else, the
    // base class decides.
    if (parent instanceof JSClass) return Comparing.equal("constructor", getName(), true);
    return super.isConstructor();
  }

  @Nullable
  @Override
  public Icon getIcon(final int flags) {
    return JSFunctionImpl.getFunctionIcon(this, flags);
  }

  @Override
  protected String doGetName() {
    final TypeScriptFunctionStub stub = getStub();
    if (stub != null) {
      return stub.getName();
    }

    final ASTNode nameIdentifier = findNameIdentifier();
    return TypeScriptPsiUtil.getNameFromIdentifier(nameIdentifier);
  }

  @NotNull
  @Override
  public JSAttributeList.AccessType getAccessType() {
    final JSAttributeList attributeList = getAttributeList();
    // Without an attribute list there are no access modifiers, so the package-local default is
    // reported.
    return attributeList != null ? attributeList.getAccessType() : JSAttributeList.AccessType.PACKAGE_LOCAL;
  }

  @Override
  public boolean isGenerator() {
    final TypeScriptFunctionStub stub = getStub();
    if (stub != null) {
      return stub.isGenerator();
    }

    // A generator is recognized by a direct asterisk token child, as in function* gen().
    return getNode().findChildByType(JSTokenTypes.MULT) != null;
  }

  @Override
  @Nullable
  public ES6ComputedName getComputedPropertyName() {
    return getStubOrPsiChild(ES6ElementTypes.COMPUTED_NAME);
  }

  @Override
  public ASTNode findNameIdentifier() {
    // A bracket child marks a computed name such as [Symbol.iterator], which has no plain name
    // identifier. In that case null is returned, and getComputedPropertyName gives the name node
    // instead.
    return getNode().findChildByType(JSTokenTypes.LBRACKET) != null ? null : super.findNameIdentifier();
  }
}
