// Stand-in for the JavaScript plug-in's JSRecordType: an object type given by its members.
package com.intellij.lang.javascript.psi;

import java.util.List;

public interface JSRecordType extends JSType {
  interface TypeMember {
  }

  interface PropertySignature extends TypeMember {
    String getName();

    JSType getType();
  }

  List<TypeMember> getTypeMembers();

  PropertySignature findPropertySignature(String name);
}
