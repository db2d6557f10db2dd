// Stand-in for the JavaScript plug-in's JSTypeImpl: a type named by a class, interface or namespace.
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.ecmascript6.TypeScriptImportHandler;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptInterface;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptPropertySignature;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptTypeAliasImpl;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.List;

public class JSTypeImpl extends JSNamedType {
  public JSTypeImpl(String name, JSTypeSource source, JSContext context) {
    super(name, source, context);
  }

  /** The static side of a class is a function. */
  public boolean inheritsFunction() {
    return myContext == JSContext.STATIC || "Function".equals(myName);
  }

  /**
   * The members of the interface, or of the object type of the type alias, that the name declares where the type was
   * written (in that file, or exported by another project file); null for another name.
   */
  public JSRecordType asRecordType() {
    PsiElement place = mySource.getSourceElement();
    if (place == null || myContext != JSContext.INSTANCE) return null;
    for (PsiElement declaration : TypeScriptImportHandler.getInstance().resolveName(myName, place).getElements()) {
      if (declaration instanceof TypeScriptInterface) {
        List<JSRecordType.TypeMember> members = new ArrayList<>();
        for (TypeScriptPropertySignature signature : PsiTreeUtil.getChildrenOfTypeAsList(declaration, TypeScriptPropertySignature.class)) {
          members.add(new JSRecordTypeImpl.PropertySignatureImpl(signature.getName(), signature.getType(), false, signature));
        }
        return new JSRecordTypeImpl(mySource, members);
      }
      JSType aliased = declaration instanceof TypeScriptTypeAliasImpl ? ((TypeScriptTypeAliasImpl)declaration).getAliasedType() : null;
      if (aliased instanceof JSRecordType) return (JSRecordType)aliased;
    }
    return null;
  }
}
