/*
 * Represents a TypeScript class field as a variable that also meets the field interface. Whether
 * it is const comes from the stub when one exists, and otherwise from the readonly modifier.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSField;
import com.intellij.lang.javascript.psi.JSStubElementType;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.stubs.JSVariableStub;

public class TypeScriptFieldImpl extends TypeScriptVariableImpl implements JSField {
  public TypeScriptFieldImpl(final ASTNode node) {
    super(node);
  }

  public TypeScriptFieldImpl(final JSVariableStub<JSVariable> jsVariableStub,
                             final JSStubElementType<JSVariableStub<JSVariable>, JSVariable> type) {
    super(jsVariableStub, type);
  }

  @Override
  public boolean isConst() {
    final JSVariableStub<JSVariable> stub = (JSVariableStub<JSVariable>)getStub();
    // The stub value is used whenever a stub exists. Without one, a field that has no attribute
    // list counts as non-const.
    if (stub != null) return stub.isConst();

    final JSAttributeList attributeList = getAttributeList();
    if (attributeList == null) return false;
    return attributeList.hasModifier(JSAttributeList.ModifierType.READONLY);
  }
}
