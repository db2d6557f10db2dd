// Stand-in for the JavaScript plug-in's JSSymbolUtil: names of references.
package com.intellij.lang.javascript.index;

import com.intellij.lang.javascript.psi.*;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSNamedType;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;

public class JSSymbolUtil {
  /** a.b.c as a qualified name; null when the reference is not a plain chain of names. */
  public static JSQualifiedName getAccurateReferenceName(JSReferenceExpression reference) {
    JSExpression qualifier = reference.getQualifier();
    if (reference.getReferenceName() == null || qualifier != null && !(qualifier instanceof JSReferenceExpression)) return null;
    JSQualifiedName parent = qualifier == null ? null : getAccurateReferenceName((JSReferenceExpression)qualifier);
    return qualifier != null && parent == null ? null : JSQualifiedNameImpl.create(reference.getReferenceName(), parent);
  }

  public static JSType createTypeFromReferenceExpression(JSReferenceExpression reference, JSContext context) {
    JSQualifiedName name = getAccurateReferenceName(reference);
    return name == null ? null : JSNamedType.createType(name.getQualifiedName(), JSTypeSourceFactory.createTypeSource(reference), context);
  }

  /** Namespaces are not inferred from assignments here: only declarations give them. */
  public static JSNamespaceEvaluationResult evaluateNamespaceLocally(JSReferenceExpression reference) {
    return null;
  }

  /** AMD define/require parameters are not bound to their modules here. */
  public static JSLiteralExpression getParameterInitializationIfRequireArgument(JSParameter parameter) {
    return null;
  }

  /** The first argument if it is a literal or a reference. */
  public static JSElement getFirstLiteralOrExprArg(JSArgumentList arguments) {
    JSExpression first = arguments.getArguments().length == 0 ? null : arguments.getArguments()[0];
    return first instanceof JSLiteralExpression || first instanceof JSReferenceExpression ? first : null;
  }
}
