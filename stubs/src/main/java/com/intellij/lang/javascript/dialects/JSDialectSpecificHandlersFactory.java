// Stand-in for the JavaScript plug-in's JSDialectSpecificHandlersFactory: the handlers of a dialect (one set serves both dialects here).
package com.intellij.lang.javascript.dialects;

import com.intellij.lang.javascript.psi.*;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.resolve.JSClassResolver;
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext;
import com.intellij.lang.javascript.psi.resolve.JSTypeEvaluator;
import com.intellij.lang.javascript.psi.resolve.JSTypeProcessor;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSNamedType;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.psi.PsiElement;
import java.util.Arrays;

public class JSDialectSpecificHandlersFactory {
  private static final JSDialectSpecificHandlersFactory INSTANCE = new JSDialectSpecificHandlersFactory();

  public static JSDialectSpecificHandlersFactory forElement(PsiElement element) {
    return INSTANCE;
  }

  /** The dialects' evaluator: a class is typed as its static side, so new gives an instance. */
  public JSTypeEvaluator newTypeEvaluator(JSEvaluateContext context, JSTypeProcessor processor, boolean ecma) {
    return new JSTypeEvaluator(context, processor, ecma) {
      @Override
      protected void addTypeFromClass(PsiElement resolveResult, PsiElement constructor) {
        JSClass jsClass = resolveResult instanceof JSClass ? (JSClass)resolveResult : (JSClass)resolveResult.getParent();
        String name = jsClass.getQualifiedName();
        if (name != null) addType(JSNamedType.createType(name, JSTypeSourceFactory.createTypeSource(jsClass, true), JSContext.STATIC), jsClass);
      }
    };
  }

  /**
   * Every element gets the shared JSClassResolver instance here, while the plug-in's TypeScript
   * factory gives TypeScript code a class resolver of its own.
   */
  public JSClassResolver getClassResolver() {
    return JSClassResolver.getInstance();
  }

  /** The declared type the expression is assigned to: of the variable it initializes or of the parameter it is passed to. */
  public static JSType findExpectedType(JSExpression expression) {
    PsiElement parent = expression.getParent();
    if (parent instanceof JSVariable) return ((JSVariable)parent).getType();
    if (parent instanceof JSArgumentList && parent.getParent() instanceof JSCallExpression) {
      JSExpression callee = ((JSCallExpression)parent.getParent()).getMethodExpression();
      JSFunctionItem function = callee instanceof JSReferenceExpression ? JSPsiImplUtils.calculatePossibleFunction(((JSReferenceExpression)callee).resolve()) : null;
      int index = Arrays.asList(((JSArgumentList)parent).getArguments()).indexOf(expression);
      if (function != null && index < function.getParameters().length) return function.getParameters()[index].getType();
    }
    return null;
  }
}
