// Stand-in for the JavaScript plug-in's JSRecordTypeImpl: an object type by its properties.
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class JSRecordTypeImpl extends JSTypeBaseImpl implements JSRecordType {
  private final List<TypeMember> myMembers;

  public JSRecordTypeImpl(JSTypeSource source, List<TypeMember> members) {
    super(source);
    myMembers = members;
  }

  public static class PropertySignatureImpl implements PropertySignature {
    private final String myName;
    private final JSType myType;
    private final boolean myOptional;
    private final PsiElement mySource;

    public PropertySignatureImpl(String name, JSType type, boolean optional, PsiElement source) {
      myName = name;
      myType = type;
      myOptional = optional;
      mySource = source;
    }

    @Override
    public String getName() {
      return myName;
    }

    @Override
    public JSType getType() {
      return myType;
    }
  }

  @Override
  public List<TypeMember> getTypeMembers() {
    return myMembers;
  }

  @Override
  public PropertySignature findPropertySignature(String name) {
    for (TypeMember member : myMembers) {
      if (member instanceof PropertySignature && name.equals(((PropertySignature)member).getName())) return (PropertySignature)member;
    }
    return null;
  }

  @Override
  public JSType copyWithSource(JSTypeSource source) {
    return new JSRecordTypeImpl(source, myMembers);
  }

  @Override
  public JSType mapChildren(Function<JSType, JSType> mapping) {
    List<TypeMember> members = new ArrayList<>();
    for (TypeMember member : myMembers) {
      PropertySignatureImpl p = (PropertySignatureImpl)member;
      members.add(new PropertySignatureImpl(p.myName, p.myType == null ? null : mapping.apply(p.myType), p.myOptional, p.mySource));
    }
    return new JSRecordTypeImpl(mySource, members);
  }

  /** Each typed property must be in the other record with a type it takes. */
  @Override
  public boolean isDirectlyAssignableType(JSType type, ProcessingContext context) {
    if (!(type instanceof JSRecordType)) return super.isDirectlyAssignableType(type, context);
    for (TypeMember member : myMembers) {
      PropertySignature other = ((JSRecordType)type).findPropertySignature(((PropertySignature)member).getName());
      JSType mine = ((PropertySignature)member).getType();
      if (other == null ? !((PropertySignatureImpl)member).myOptional : mine != null && !mine.isDirectlyAssignableType(other.getType(), context)) {
        return false;
      }
    }
    return true;
  }

  @Override
  public String getTypeText(TypeTextFormat format) {
    StringBuilder text = new StringBuilder("{");
    for (TypeMember member : myMembers) {
      PropertySignature p = (PropertySignature)member;
      text.append(text.length() > 1 ? ", " : "").append(p.getName());
      if (p.getType() != null) text.append(": ").append(p.getType().getTypeText(format));
    }
    return text.append("}").toString();
  }
}
