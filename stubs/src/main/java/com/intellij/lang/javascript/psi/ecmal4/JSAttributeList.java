// Stand-in for the JavaScript plug-in's JSAttributeList: the modifier keywords of a declaration (here read from its tokens).
package com.intellij.lang.javascript.psi.ecmal4;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.psi.PsiElement;
import java.util.HashSet;
import java.util.Set;

public interface JSAttributeList {
  enum AccessType { PACKAGE_LOCAL, PUBLIC, PROTECTED, PRIVATE }

  enum ModifierType { STATIC, FINAL, OVERRIDE, DYNAMIC, READONLY, ABSTRACT }

  boolean hasModifier(ModifierType modifier);

  AccessType getAccessType();

  /** The modifiers of the owner: its keyword tokens before its name. */
  static JSAttributeList of(PsiElement owner) {
    Set<String> keywords = new HashSet<>();
    for (ASTNode child = owner.getNode().getFirstChildNode(); child != null && !(child.getPsi() instanceof JSElement); child = child.getTreeNext()) {
      keywords.add(child.getElementType().toString());
    }
    return new JSAttributeList() {
      @Override
      public boolean hasModifier(ModifierType modifier) {
        String name = modifier.name();
        return keywords.contains(name.charAt(0) + name.substring(1).toLowerCase() + "Keyword");
      }

      @Override
      public AccessType getAccessType() {
        for (AccessType type : AccessType.values()) {
          if (keywords.contains(type.name().charAt(0) + type.name().substring(1).toLowerCase() + "Keyword")) return type;
        }
        return AccessType.PACKAGE_LOCAL;
      }
    };
  }
}
