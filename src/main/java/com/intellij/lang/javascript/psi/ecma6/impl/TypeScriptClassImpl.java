/*
 * Gives TypeScript class declarations their PSI behavior. Children are read from the stub when one
 * is present and from the syntax tree otherwise. Member listing splits variable statements into
 * separate variables and also reports constructor parameters that act as fields. The extends list
 * drives super-constructor lookup: a first entry that resolves to a real class yields nothing,
 * while an extends expression is resolved to types whose function sources are returned.
 * Constructors are read from the shared functions map under the name constructor.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSExtendedLanguagesTokenSetProvider;
import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.lang.javascript.ecmascript6.TypeScriptImportHandler;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.ecma6.ES6ReferenceList;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptClass;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.stubs.TypeScriptClassStub;
import com.intellij.lang.javascript.types.TypeScriptClassElementType;
import com.intellij.lang.typescript.TypeScriptElementTypes;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.TokenSet;
import com.intellij.util.ArrayUtil;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class TypeScriptClassImpl extends TypeScriptClassBase<TypeScriptClassStub> implements TypeScriptClass {

  /**
   * Index signatures are added to the ordinary source elements so that they are listed as members
   * too.
   */
  private static final TokenSet MEMBERS =
    TokenSet.orSet(JSExtendedLanguagesTokenSetProvider.SOURCE_ELEMENTS, TokenSet.create(TypeScriptElementTypes.INDEX_SIGNATURE));

  public TypeScriptClassImpl(ASTNode node) {
    super(node);
  }

  public TypeScriptClassImpl(TypeScriptClassStub stub, TypeScriptClassElementType elementType) {
    super(stub, elementType);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // JavaScript visitors get the class-specific callback, and any other visitor sees a plain
    // element.
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitTypeScriptClass(this);
    }
    else {
      visitor.visitElement(this);
    }
  }

  @Override
  public boolean isInterface() {
    // A class declaration never reports itself as an interface.
    return false;
  }

  @Override
  @NotNull
  public Iterable<? extends JSElement> getMembers() {
    JSElement[] children = getStubOrPsiChildren(MEMBERS, JSElement.ARRAY_FACTORY);
    List<JSElement> members = new ArrayList<>(children.length);

    for (JSElement child : children) {
      // Constructor parameters marked as fields are listed before the constructor itself. The
      // constructor still falls through to the else branch below, so it is added as a member as
      // well.
      if (child instanceof JSFunction && ((JSFunction)child).isConstructor()) {
        for (JSParameter parameter : ((JSFunction)child).getParameterVariables()) {
          if (TypeScriptPsiUtil.isFieldParameter(parameter)) {
            members.add(parameter);
          }
        }
      }

      // A statement such as var a, b contributes a and b as separate members, not the statement.
      if (child instanceof JSVarStatement) {
        members.addAll(Arrays.asList(((JSVarStatement)child).getVariables()));
      }
      else {
        members.add(child);
      }
    }
    return members;
  }

  @Override
  public ES6ReferenceList getExtendsList() {
    return getStubOrPsiChild(JSStubElementTypes.ES6_EXTENDS_LIST);
  }

  @NotNull
  @Override
  public Collection<JSFunction> getIndirectSuperConstructors() {
    ES6ReferenceList reference = getExtendsList();
    // No extends clause means there is no inherited constructor to report.
    if (reference == null) return ContainerUtil.emptyList();

    String[] texts = reference.getReferenceTexts();
    // Only the first reference text is checked. If it resolves to at least one non-interface
    // class, the result is empty and the expression path below is skipped.
    if (texts.length > 0) {
      Collection<JSClass> classes =
        ContainerUtil.filter(ES6ReferenceListImpl.resolveTextReferenceClasses(TypeScriptImportHandler.getInstance(), ArrayUtil.getFirstElement(texts), reference),
                             aClass -> !aClass.isInterface());

      if (!classes.isEmpty()) return ContainerUtil.emptyList();
    }

    JSExpression expression = ArrayUtil.getFirstElement(reference.getExpressions());
    if (expression != null) {
      Pair<ES6ReferenceList.Errors, Collection<JSType>> pair = ES6ReferenceListImpl.resolveExpression(expression);
      // On any resolve error the method falls through to the empty result. Otherwise each resolved
      // type whose source element is a function contributes that function, so one expression can
      // yield several constructors.
      if (pair.first == ES6ReferenceList.Errors.NO_ERROR) {
        List<JSFunction> result = ContainerUtil.newSmartList();
        for (JSType type : pair.second) {
          PsiElement source = type.getSource().getSourceElement();
          if (source instanceof JSFunction) {
            result.add((JSFunction)source);
          }
        }
        return result;
      }
    }
    return ContainerUtil.emptyList();
  }

  @NotNull
  @Override
  public JSFunction[] getConstructors() {
    Map<String, Object> functions = getFunctionsMap();
    // The map value is either a single function or an array of functions. A missing entry or any
    // other value yields an empty array.
    Object constructor = functions.get("constructor");
    if (constructor == null) return JSFunction.EMPTY_ARRAY;
    if (constructor instanceof JSFunction) return new JSFunction[]{(JSFunction)constructor};
    if (constructor instanceof JSFunction[]) return (JSFunction[])constructor;
    return JSFunction.EMPTY_ARRAY;
  }
}
