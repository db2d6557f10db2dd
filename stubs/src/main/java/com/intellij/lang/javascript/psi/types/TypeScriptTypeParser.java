// Stand-in for the JavaScript plug-in's TypeScriptTypeParser: the types written in TypeScript annotations, with the type parameters in scope.
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.*;
import com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration;
import com.intellij.lang.javascript.psi.impl.JSKinds;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.Function;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TypeScriptTypeParser {
  private static final IElementType COLON = JSKinds.kind("ColonToken");
  private static final IElementType TYPE_PARAMETER = JSKinds.kind("TypeParameter");
  public static final Function<JSTypeDeclaration, JSType> MAP_DECLARATION_TO_TYPE =
    declaration -> JSTypeUtils.createType(declaration.getText(), JSTypeSourceFactory.createTypeSource(declaration, true), getTypeParametersInScope(declaration));

  public static JSFunctionTypeImpl buildTypeScriptFunctionTypeImpl(JSFunction function) {
    List<JSParameterTypeDecorator> parameters = new ArrayList<>();
    for (JSParameter parameter : function.getParameters()) parameters.add(parameter.getTypeDecorator());
    return new JSFunctionTypeImpl(JSTypeSourceFactory.createTypeSource(function, true), parameters, function.getReturnType());
  }

  /** The type annotation of a declaration (`name: T`, or a function's `): T`), null when none is written. */
  public static JSType getDeclaredType(PsiElement owner) {
    for (PsiElement child = owner.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child.getNode().getElementType() == COLON) {
        PsiElement type = child.getNextSibling();
        while (type instanceof PsiWhiteSpace || type instanceof PsiComment) type = type.getNextSibling();
        if (type == null) return null;
        // The type is built from the annotation's text here, unlike the plug-in, which builds it
        // from the parsed type element.
        return JSTypeUtils.createType(type.getText(), JSTypeSourceFactory.createTypeSource(owner, true), getTypeParametersInScope(owner));
      }
      if (child instanceof JSExpression || child instanceof JSBlockStatement) return null;
    }
    return null;
  }

  /** The type parameters a class, interface or function declares: <T, U>. */
  public static List<String> getTypeParameterNames(PsiElement declaration) {
    List<String> names = new ArrayList<>();
    for (PsiElement child = declaration.getFirstChild(); child != null; child = child.getNextSibling()) {
      ASTNode name = child.getNode().getElementType() == TYPE_PARAMETER ? child.getNode().findChildByType(JSTokenTypes.IDENTIFIER) : null;
      if (name != null) names.add(name.getText());
    }
    return names;
  }

  private static Set<String> getTypeParametersInScope(PsiElement element) {
    Set<String> names = new HashSet<>();
    for (PsiElement e = element; e != null && !(e instanceof PsiFile); e = e.getParent()) names.addAll(getTypeParameterNames(e));
    return names;
  }
}
