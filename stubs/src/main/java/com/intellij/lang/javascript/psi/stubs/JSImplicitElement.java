// Stand-in for the JavaScript plug-in's JSImplicitElement: a symbol declared by convention rather than by syntax (none are declared here).
package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.JSPsiElementBase;

public interface JSImplicitElement extends JSPsiElementBase {
  enum Type {
    Class, Function, Property, Variable;

    public boolean providesNamespace() {
      return this == Class || this == Function;
    }
  }

  enum Property { MinorImportance }

  String getTypeString();

  Type getType();
}
