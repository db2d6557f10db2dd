// Stand-in for the JavaScript plug-in's JSAttributeList: the modifiers written before a declaration (export, default,
// static, private, readonly, ...).
package com.intellij.lang.javascript.psi.ecmal4;

import com.intellij.lang.javascript.psi.JSElement;

public interface JSAttributeList extends JSElement {
  enum AccessType { PACKAGE_LOCAL, PUBLIC, PROTECTED, PRIVATE }

  enum ModifierType { STATIC, FINAL, OVERRIDE, DYNAMIC, READONLY, ABSTRACT }

  boolean hasModifier(ModifierType modifier);

  /** PACKAGE_LOCAL when no access modifier is written. */
  AccessType getAccessType();
}
