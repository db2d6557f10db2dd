// Stand-in for the JavaScript plug-in's JSClass: a class or interface with its members and its extends and implements
// clauses.
package com.intellij.lang.javascript.psi.ecmal4;

import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.JSSourceElement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecma6.ES6ReferenceList;
import com.intellij.lang.javascript.psi.ecma6.impl.ES6ReferenceListImpl;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.LinkedHashSet;
import java.util.Set;

public interface JSClass extends JSPsiElementBase, JSSourceElement {
  JSClass[] EMPTY_ARRAY = new JSClass[0];

  /** The methods, accessors and the constructor, in the order written. */
  JSFunction[] getFunctions();

  JSVariable[] getFields();

  JSFunction getConstructor();

  JSFunction findFunctionByName(String name);

  JSVariable findFieldByName(String name);

  /** The functions and fields. */
  default Iterable<? extends JSElement> getMembers() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, JSPsiElementBase.class);
  }

  default JSFunction findFunctionByNameAndKind(String name, JSFunction.FunctionKind kind) {
    for (JSFunction function : getFunctions()) {
      if (name.equals(function.getName()) && function.getKind() == kind) return function;
    }
    return null;
  }

  /**
   * Always false unless an implementing class overrides it; in the JavaScript plug-in, a
   * TypeScript interface answers true.
   */
  default boolean isInterface() {
    return false;
  }

  default ES6ReferenceList getExtendsList() {
    return (ES6ReferenceList)PsiTreeUtil.findChildOfElementType(this, JSElementTypes.EXTENDS_LIST);
  }

  default ES6ReferenceList getImplementsList() {
    return (ES6ReferenceList)PsiTreeUtil.findChildOfElementType(this, JSElementTypes.IMPLEMENTS_LIST);
  }

  /** The classes (for an interface: the interfaces) it extends. */
  default JSClass[] getSuperClasses() {
    return ES6ReferenceListImpl.resolveClasses(getExtendsList());
  }

  default JSClass[] getImplementedInterfaces() {
    return ES6ReferenceListImpl.resolveClasses(getImplementsList());
  }

  default JSClass[] getSupers() {
    Set<JSClass> supers = new LinkedHashSet<>();
    for (JSClass c : getSuperClasses()) supers.add(c);
    for (JSClass c : getImplementedInterfaces()) supers.add(c);
    return supers.toArray(EMPTY_ARRAY);
  }
}
