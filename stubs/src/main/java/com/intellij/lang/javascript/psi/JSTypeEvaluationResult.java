// Stand-in for the JavaScript plug-in's JSTypeEvaluationResult: the types, namespaces and elements an evaluation found.
package com.intellij.lang.javascript.psi;

import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.psi.resolve.JSEvaluationResultContext;
import com.intellij.lang.javascript.psi.types.JSNamedType;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.List;

/**
 * getType merges every non-null type into one common type, using each source's dialect, and only
 * when that yields none falls back to named types built from the namespaces' qualified names and
 * contexts; getResults returns the list itself, not a copy.
 */
public class JSTypeEvaluationResult {
  private final List<JSTypeEvaluationResultElement> myResults = new ArrayList<>();

  public static class JSTypeEvaluationResultElement {
    private final JSType myType;
    private final JSSymbolNamespace myNamespace;
    private final PsiElement mySource;
    private final JSEvaluationResultContext myContext;

    JSTypeEvaluationResultElement(JSType type, JSSymbolNamespace namespace, PsiElement source, JSEvaluationResultContext context) {
      myType = type;
      myNamespace = namespace;
      mySource = source;
      myContext = context;
    }

    public JSType getType() {
      return myType;
    }

    public JSSymbolNamespace getNamespace() {
      return myNamespace;
    }

    public PsiElement getSource() {
      return mySource;
    }

    public JSEvaluationResultContext getEvaluationContext() {
      return myContext;
    }
  }

  public void addType(JSType type, PsiElement source) {
    addResultElement(type, null, source, JSEvaluationResultContext.EMPTY);
  }

  public void addResultElement(JSType type, JSSymbolNamespace namespace, PsiElement source, JSEvaluationResultContext context) {
    myResults.add(new JSTypeEvaluationResultElement(type, namespace, source, context));
  }

  public List<JSTypeEvaluationResultElement> getResults() {
    return myResults;
  }

  /** The common type of the types found; the namespaces' types when no type was found. */
  public JSType getType() {
    JSType result = null;
    for (JSTypeEvaluationResultElement element : myResults) {
      if (element.myType != null) result = JSTypeUtils.getCommonType(result, element.myType, DialectDetector.dialectOfElement(element.mySource));
    }
    for (JSTypeEvaluationResultElement element : result == null ? myResults : List.<JSTypeEvaluationResultElement>of()) {
      JSQualifiedName name = element.myNamespace == null ? null : element.myNamespace.getQualifiedName();
      if (name != null) {
        JSType type = JSNamedType.createType(name.getQualifiedName(), JSTypeSourceFactory.createTypeSource(element.mySource), element.myNamespace.getJSContext());
        result = JSTypeUtils.getCommonType(result, type, null);
      }
    }
    return result;
  }
}
